/*
 * Shows plates and their areas as a two-level list in a ListView, driven by a tree of Node
 * objects. The constructor builds every node through ConvertNodeHelp.getSortedNodes, keeps the
 * visible subset from filterVisibleNode, and takes over the ListView's item clicks. Clicking a
 * leaf while a listener is set reports that leaf outward. Clicking any other row toggles that
 * node's expand flag and rebuilds the visible list. getCount, getItem and getView all read that
 * visible list.
 */
package com.netease.house.selectlocation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.house.R;

import java.util.List;

/**
 * Tree的适配器 
 */ 
public class PlatesAdapter extends BaseAdapter
{

	/**
	 * The ListView asks for this count once, and getItemViewType must stay within 0..1, so node
	 * levels may only be 0 or 1.
	 */
	private static final int VIEW_TYPE_COUNT = 2;
	private static final int LEVEL_ZERO_TYPE = 0;  //板块
	private static final int LEVEL_ONE_TYPE = 1;   //小区

	private Context mContext;
	/**
	 * Full tree in sorted order; expand flags live on these node objects, so they persist while
	 * their rows are hidden.
	 */
	private List<Node> mAllNodes;
	/**
	 * Rows the ListView shows, indexed by position; after each toggle the whole list is replaced
	 * rather than edited in place.
	 */
	private List<Node> mVisibleNodes;
	private LayoutInflater mInflater;

	/**
	 * Null until setOnTreeNodeClickListener is called; while it is null, leaf clicks fall through
	 * to expandOrCollapse and do nothing.
	 */
	private OnTreeNodeClickListener onTreeNodeClickListener;

	public PlatesAdapter(ListView mTree, Context context,
						  List<PlatesInfo> datas, int defaultExpandLevel)
	{
		mContext = context;
		/**
		 * 对所有的Node进行排序
		 */
		mAllNodes = ConvertNodeHelp.getSortedNodes(datas, defaultExpandLevel);
		/**
		 * 过滤出可见的Node
		 */
		mVisibleNodes = ConvertNodeHelp.filterVisibleNode(mAllNodes);

		mInflater = LayoutInflater.from(mContext);

		/**
		 * 设置节点点击时，可以展开以及关闭；并且将ItemClick事件继续往外公布
		 */
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Node node = mVisibleNodes.get(position);
				// Only leaf rows are reported outward; a non-leaf row is never reported and just
				// expands or collapses.
				if (null != onTreeNodeClickListener && node.isLeaf()) {
					onTreeNodeClickListener.onClick(node,position);
				} else {
					expandOrCollapse(position);
				}
			}

		});
	}

	/**
	 * 
	 * 相应ListView的点击事件 展开或关闭某节点 注意，位置改变
	 * 以为添加子节点和删除子节点时位置的改变
	 * 
	 */
	public void expandOrCollapse(int position)
	{
		Node n = mVisibleNodes.get(position);
		if (n != null)
		{
			// Leaves have nothing to expand, so the toggle and the refresh are skipped for them.
			if (!n.isLeaf())
			{
				n.setIsExpand(!n.isExpand());
				// Recomputed from mAllNodes after the flag flips, so rows below this node shift
				// and the ListView must be told through notifyDataSetChanged.
				mVisibleNodes = ConvertNodeHelp.filterVisibleNode(mAllNodes);
				notifyDataSetChanged();// 刷新视图
			}
		}
	}

	/**
	 * 
	 * 设置节点点击监听
	 * 
	 */
	public void setOnTreeNodeClickListener(
			OnTreeNodeClickListener onTreeNodeClickListener)
	{
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	/**
	 * 点击的回调接口
	 * 
	 *
	 */
	public interface OnTreeNodeClickListener
	{
		void onClick(Node node, int position);
	}

	/**
	 * 将VisibleNode返回出去
	 * 
	 */
	@Override
	public int getCount()
	{
		return mVisibleNodes.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mVisibleNodes.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids do not stay with a node across expand or
		// collapse.
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position)
	{
		// The node level is the view type: level 0 gives a plate row and level 1 gives an area
		// row.
		return mVisibleNodes.get(position).getLevel(); // 一般在listview和Adapter中经常会现其重用的方式为converView和getItemViewType(在此处用到)
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int type = getItemViewType(position);
		View view = null;
		Node node = mVisibleNodes.get(position);
		switch (type) {
		case LEVEL_ZERO_TYPE: {
			PlateHolder plateHolder;
			// 对于listView,无论如何都会返回一个View,重用position位置的item的converView,如果convertView为null,
			// 则初始化一个getLayoutInflater()是ContextThemeWrapper的一个方法，返回的是LayoutInfalter对象
			if (convertView == null
					|| (!(convertView.getTag() instanceof PlateHolder))) {
				// A recycled view is reused only if its tag is a PlateHolder; otherwise a fresh
				// plate row is inflated and its holder is cached in the tag.
				view = mInflater.inflate(R.layout.select_plates_item, parent,
						false);
				plateHolder = new PlateHolder();
				plateHolder.tvName = (TextView) view
						.findViewById(R.id.name);
				plateHolder.ivArrow = (ImageView) view
						.findViewById(R.id.arrow);
				view.setTag(plateHolder);
			} else {
				view = convertView;
				plateHolder = (PlateHolder) view.getTag();
			}
			plateHolder.tvName.setText(node.getName());
			// Set on every bind, because a recycled row may still show another node's arrow.
			plateHolder.ivArrow.setImageResource(node.getIcon());
			break;
		}
		case LEVEL_ONE_TYPE: {
			AreaHolder areaHolder;
			// Same recycling rule for area rows, so a view tagged with a PlateHolder is never
			// reused here.
			if (convertView == null
					|| (!(convertView.getTag() instanceof AreaHolder))) {
				view = mInflater
						.inflate(R.layout.select_area_item, parent,
								false);
				areaHolder = new AreaHolder();
				areaHolder.tvName = (TextView) view
						.findViewById(R.id.area_name);
				view.setTag(areaHolder);
			} else {
				view = convertView;
				areaHolder = (AreaHolder) view.getTag();
			}
			areaHolder.tvName.setText(node.getName());
			break;
		}

		}
		return view;
	}

	/**
	 * Caches the row's child views in its tag, so getView skips findViewById when a row is
	 * recycled.
	 */
	static class PlateHolder {
		TextView tvName;
		ImageView ivArrow;
	}

	static class AreaHolder {
		TextView tvName;
	}
}
