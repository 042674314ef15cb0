/*
 * Edits the shared list of picture URLs in Constant.imageUris, showing one CellImageView per URL
 * in a PictureGridLayoutView whose last child is kept out of the photo cells. A snapshot of the
 * list is taken first. Long presses reorder or remove entries, and the add button leads through
 * camera or gallery to a downscale, an upload and a new URL. Each cell's id must equal its list
 * index, so setEachId renumbers cells after every change, and leaving either returns the list or
 * restores the snapshot.
 */
package com.netease.house.sourcepage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.netease.house.BaseTitleActivity;
import com.netease.house.R;
import com.netease.house.config.Constant;
import com.netease.house.util.AsyncDownloadPic;
import com.netease.house.util.BitmapUtil;
import com.netease.house.util.ScreenUtil;
import com.netease.house.util.UploadFileTask;
import com.netease.house.view.CellImageView;
import com.netease.house.view.PictureGridLayoutView;
import com.netease.house.view.activity.PhotoViewActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicturesActivity extends BaseTitleActivity {
	
	public static final String PICTURES = "pictures";
	/**
	 * Photo cell side and grid gap in dp; init converts both to pixels.
	 */
	private static final int IMAGEWIDTHDP = 68;
	private static final int IMAGESPACEDP = 10;
	
	private Context context;
	private PictureGridLayoutView picture;
	private ImageView picAdd;
	private int imageSpace;
	/**
	 * Side in pixels of each cell's LayoutParams: a quarter of the screen width left after one
	 * 68dp image, so if 68dp is 204px on a 1080px screen, (1080 - 204) / 4 = 219px.
	 */
	private int width;	
	private int imageWidth;
	private final int CODE_CHOOSE_NEW = 1;
	private final int CODE_TAKE = 2;
	/**
	 * MediaStore row made in takePic for the camera to write into; onActivityResult reads the
	 * photo back from it.
	 */
	private Uri imageFilePath;
	private AsyncDownloadPic mDownload;
	/**
	 * Copy of Constant.imageUris taken before any edit; free() compares against it and restores it
	 * when changes are dropped.
	 */
	private List<String> firstImageListUrls = new ArrayList<String>();
	public List<String> saveImageList = new ArrayList<String>();
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.picture_gridlayout);
		mDownload = AsyncDownloadPic.getInstance(context);
		init();
	}

	private void init() {
		setLeftBtnImg(R.drawable.leftbtn);
		setRightText(R.string.save);
		setLeftText(R.string.picture_edit);
		picture = (PictureGridLayoutView)findViewById(R.id.picture_view);
		picAdd = (ImageView)findViewById(R.id.picture_imageadd);
		
		imageWidth = ScreenUtil.dip2px(context, IMAGEWIDTHDP);
		width = (ScreenUtil.getScreenWidth(this) - ScreenUtil.dip2px(context, IMAGEWIDTHDP)) / 4;
		imageSpace = ScreenUtil.dip2px(context, IMAGESPACEDP);
		picture.setWidth(imageWidth);
		picture.setSpace(imageSpace);
		
		picAdd.setOnClickListener(this);
		addPictures();
	}

	/**
	 * Each cell is placed at once as a placeholder at index i, so the grid keeps list order while
	 * bitmaps arrive in any order.
	 */
	private void addPictures() {
		firstImageListUrls.addAll(Constant.imageUris);
		
		for (int i = 0; i < Constant.imageUris.size(); i++) {
			final CellImageView cellImg = new CellImageView(context);	
			picture.addView(cellImg, i);
			
			final String url = Constant.imageUris.get(i);
			final Map<String, Integer> indexOfUrl = new HashMap<String, Integer>();
			indexOfUrl.put(url, i);
			
			mDownload.loadDrawable(url, new AsyncDownloadPic.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					cellImg.setImage(bitmap);
					// The id doubles as the cell's index into Constant.imageUris for the click and
					// long-press handlers.
					cellImg.setId(indexOfUrl.get(url));
					
					// Removing and re-adding at the same index is what applies the width-by-width
					// LayoutParams to the placeholder.
					picture.removeViewAt(indexOfUrl.get(url));
					picture.addView(cellImg, indexOfUrl.get(url), new ViewGroup.LayoutParams(width, width));
					// Listeners are attached only once the bitmap has loaded, so a cell still
					// loading ignores taps.
					setOnClickListener(cellImg);
					setLongClickListener(cellImg);
				}
			});				
		}
	}

	private void setOnClickListener(final CellImageView cellImg) {
		cellImg.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("index", cellImg.getId());
				// The count leaves out the grid's last child, so it is the number of photo cells.
				intent.putExtra("count", picture.getChildCount() - 1);
				intent.setClass(context, PhotoViewActivity.class);
				context.startActivity(intent);
			}
		});
	}
	
	private void setLongClickListener(final CellImageView cellImg) {		
		cellImg.setOnLongClickListener(new View.OnLongClickListener() {					
			@Override
			public boolean onLongClick(View v) {
				setLongClick(cellImg);
				// Consumed, so the normal click does not fire after the long press.
				return true;
			}
		});		
	}
	
	
	/**
	 * Item 0 moves the cell to the front, any other item removes it. For a move with list [a, b,
	 * c] and id 2, add(0, c) gives [c, a, b, c] and remove(3) gives [c, a, b]; setEachId then
	 * makes the ids match list positions again.
	 */
	private void setLongClick(final CellImageView cellImg) {	
		String[] items = getResources().getStringArray(R.array.picture_edit);
		new AlertDialog.Builder(context).setTitle("")
		.setIcon(android.R.drawable.ic_lock_lock)
		.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					picture.removeView(cellImg);
					picture.addView(cellImg, 0);
					Constant.imageUris.add(0, Constant.imageUris.get(cellImg.getId()));
					Constant.imageUris.remove(cellImg.getId() + 1);
					setEachId();
				} else {
					picture.removeView(cellImg);
					Constant.imageUris.remove(cellImg.getId());
					setEachId();
				}
			}
		}).create().show();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			free();
			break;
		case R.id.left_text:
			free();
			break;
		case R.id.right_text:
			Toast.makeText(this, R.string.picture_savesuccess, Toast.LENGTH_LONG).show();
			// The launching intent is reused as the result; with an empty list no extras are put,
			// but the result code is still set.
			Intent resultIntent = getIntent();
			if (Constant.imageUris.size() > 0) {
				resultIntent.putExtra("image", Constant.imageUris.get(0));
				// This cast succeeds only while Constant.imageUris is an ArrayList at runtime.
				resultIntent.putStringArrayListExtra("imageList", (ArrayList<String>)Constant.imageUris);
			}
			setResult(HouseResEditActivity.RESULT_CODE, resultIntent);
			finish();
			break;
		case R.id.picture_imageadd:
			if (Constant.imageUris.size() >= 10) {
				Toast.makeText(this, R.string.picture_most, Toast.LENGTH_LONG).show();
			} else {
				setImage();
			}
			
			break;
		default:
			break;
		}	
	}

	private void setImage() {
		String[] items = getResources().getStringArray(R.array.upload_image);		
		new AlertDialog.Builder(context).setTitle("")
		.setIcon(android.R.drawable.ic_lock_lock)
		.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					takePic();
				} else {
					choosePic();
				}
			}

		}).create().show();
	}

	// 相册选取
	private void choosePic() {
		// 选取图片
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, CODE_CHOOSE_NEW);
	}
	
	// 拍照
	private void takePic() {
		// The photo goes to a new row under EXTERNAL_CONTENT_URI, passed as EXTRA_OUTPUT, so the
		// camera is used only with mounted external storage.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			ContentValues values = new ContentValues(3); 
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "testing"); 
			values.put(MediaStore.Images.Media.DESCRIPTION, "this is description"); 
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg"); 
			imageFilePath = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values); 
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath); 
			startActivityForResult(intent, CODE_TAKE);
		} else {
			Toast.makeText(this, R.string.sdcard_notfound, Toast.LENGTH_LONG).show(); 
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The gallery branch tests only for a non-null result intent; the camera branch needs
		// RESULT_OK, as its photo is found through imageFilePath rather than data.
		if (requestCode == CODE_CHOOSE_NEW) {
			if (data != null) {
				Uri uri = data.getData();
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				
				if (cursor != null) {
					cursor.moveToFirst();
				}
				ContentResolver cr = this.getContentResolver();
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// This pass reads only the image size into options; the stream is then
					// reopened, since the pass has used it up.
					options.inJustDecodeBounds = true;
					InputStream in = cr.openInputStream(uri);
					Bitmap bitmap = BitmapFactory.decodeStream(in, null, options); 
					in.close();
					options.inJustDecodeBounds = false;
					// Mean of height/480 and width/320 in integer steps: a 3000x4000 (w x h) image
					// gives (8 + 9) / 2 = 8; a 300x400 image gives 0, raised to 1 for full size.
					int be = (options.outHeight / 480 + options.outWidth / 320) / 2;
					if (be <= 0) {
						be = 1;
					}
					options.inSampleSize = be;
					in = cr.openInputStream(uri);
					bitmap = BitmapFactory.decodeStream(in, null, options);
					in.close();
					// The downscaled bitmap is written to a file of the app's own, which is then
					// uploaded; the picked photo stays as it is.
					String copy = File.createTempFile("picture", ".jpg", getCacheDir()).getPath();
					BitmapUtil.saveFile(bitmap, copy);
					uploadImage(copy);
				} catch(Exception e) {
					// Any exception in the decode, save or upload start ends here, and nothing is
					// added to the list.
					Toast.makeText(this, R.string.upload_failed_forurireason, Toast.LENGTH_LONG).show();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		} else if (requestCode == CODE_TAKE && resultCode == RESULT_OK) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				InputStream in = getContentResolver().openInputStream(imageFilePath);
				Bitmap bitmap = BitmapFactory.decodeStream(in, null, options); 
				in.close();
				options.inJustDecodeBounds = false;
				int be = (options.outHeight / 480 + options.outWidth / 320) / 2;
				if (be <= 0) {
					be = 1;
				}
				options.inSampleSize = be;
				in = getContentResolver().openInputStream(imageFilePath);
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				// The downscaled bitmap is saved to the path given for the MediaStore row, and
				// that file is the one uploaded.
				String url = BitmapUtil.getRealFilePath(this, imageFilePath);
				BitmapUtil.saveFile(bitmap, url);
				uploadImage(url);		
			} catch(Exception e) {
				Toast.makeText(this, R.string.upload_failed_forurireason, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Decodes the local file, not the uploaded URL; inserting at getChildCount() - 1 keeps the
	 * last child at the end, and setEachId sets the id afterwards.
	 */
	private void addUploadedCell(String url) {
		Bitmap bitmap = BitmapUtil.resizeBitmap(url, imageWidth);
		final CellImageView cellImg = new CellImageView(this);
		cellImg.setImage(bitmap);
		picture.addView(cellImg, picture.getChildCount() - 1, new ViewGroup.LayoutParams(width, width));
		setOnClickListener(cellImg);
		setLongClickListener(cellImg);
	}
	
	public void uploadImage(final String filePath) {
		final ProgressDialog mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.dealwithing));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		final UploadFileTask uploadFileTask = new UploadFileTask(this);
		uploadFileTask.execute(filePath);
		uploadFileTask.setDataFinishListener(new UploadFileTask.DataFinishListener() {
				
			@Override
			public void dataFinishSuccessed(String url) {
				mProgressDialog.dismiss();
				// The URL is appended before the cell is added and ids renumbered, so the new
				// cell's id is the new URL's index, the last.
				Constant.imageUris.add(url);
				addUploadedCell(filePath);
				setEachId();
			}
			@Override
			public void dataFinishFailed() {
				mProgressDialog.dismiss();
				Toast.makeText(PicturesActivity.this, R.string.upload_fail, Toast.LENGTH_LONG).show();					
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Back is consumed and routed through free(), which may ask before leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			free();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void free() {
		// List equality compares elements in order, so moving a photo counts as a change; when
		// equal, the screen closes without setting a result.
		if (firstImageListUrls.equals(Constant.imageUris)) {		
			Constant.imageUris.clear();
			Constant.imageUris.addAll(firstImageListUrls);
			finish();
		} else {
			new AlertDialog.Builder(this).setMessage(R.string.change_image)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(PicturesActivity.this, R.string.picture_savesuccess, Toast.LENGTH_LONG).show();
					Intent resultIntent = getIntent();
					if (Constant.imageUris.size() > 0) {
						resultIntent.putExtra("image", Constant.imageUris.get(0));
						resultIntent.putStringArrayListExtra("imageList", (ArrayList<String>)Constant.imageUris);
					}
					setResult(HouseResEditActivity.RESULT_CODE, resultIntent);
					finish();
				}
				
			}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(PicturesActivity.this, R.string.picutre_notedit, Toast.LENGTH_LONG).show();
					// Constant.imageUris is shared, so edits made here would otherwise remain
					// after the screen closes.
					Constant.imageUris.clear();
					Constant.imageUris.addAll(firstImageListUrls);
					finish();
				}
			}).create().show();
		}
	}
	
	/**
	 * Ids run 0, 1, 2 in view order, skipping the last child; they index Constant.imageUris, so
	 * view order and list order must stay the same.
	 */
	private void setEachId() {
		for (int j = 0; j < picture.getChildCount() - 1; j++) {
			picture.getChildAt(j).setId(j);
		}
	}	
}
