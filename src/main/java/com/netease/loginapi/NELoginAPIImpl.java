/*
 * Runs each login API request (app init, SSO tickets, token exchange, login, token check, logout)
 * on its own background thread and reports the outcome to every registered Handler as a Message.
 * In that Message, what is a result code, arg1 a server or HTTP code, arg2 the transaction id and
 * obj a payload. Each request method takes a fresh tid and returns it at once, so callers match
 * later messages by arg2. When NEConfig reports that init is still needed, login and ticket
 * requests first start an init and wait. doSendMessage, under the same instance lock, resumes them
 * on the init's 101 reply. Offline calls are answered immediately on the calling thread.
 */
package com.netease.loginapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.netease.loginapi.http.HttpCodeException;
import com.netease.loginapi.http.HttpEngine;
import com.netease.loginapi.protocol.NEProtocol;
import com.netease.loginapi.util.AESUtil;
import com.netease.loginapi.util.DeviceUtil;
import com.netease.loginapi.util.NetEaseSignUtil;
import com.netease.loginapi.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NELoginAPIImpl implements INELoginAPI {

	private Context context = null;
	/**
	 * Handlers are weak keys with no values, so a Handler that nothing else references drops out
	 * without removeHandler; every access holds this instance's monitor.
	 */
	WeakHashMap<Handler, Void> mHandlers = new WeakHashMap<Handler, Void>();
	/**
	 * Shared by all instances and advanced only by getNextTransactionId, so each id handed out is
	 * distinct across instances.
	 */
	static int mTransactionId = 0;
	private static final String TAG = "NELoginAPIImpl";
	/** The tid of the automatic init a deferred login waits on, or -1. */
	private int loginAutoInitTid = -1;
	/**
	 * Credentials of a login deferred behind the automatic init, replayed by doSendMessage once
	 * that init succeeds; a later deferred login replaces them.
	 */
	private String tempAccount = null;
	private String tempPasswd = null;
	/** The tid of the automatic init a deferred tickets request waits on, or -1. */
	private int ticketsAutoInitTid = -1;
	/**
	 * The tid a deferred request returned to its caller, keyed by the tid of the init it waits on
	 * and then by that of its retry, so that its result reaches the caller under its own tid.
	 */
	private HashMap<Integer, Integer> callerTids = new HashMap<Integer, Integer>();
	
	/**
	 * The context is used for the connectivity lookup and is passed to the protocol, device and
	 * crypto helpers on every request.
	 */
	public NELoginAPIImpl(Context context) {
		this.context = context;
	}

	@Override
	public Context getApplicationContext() {
		return context;
	}

	@Override
	public synchronized void registerHandler(Handler handler) {
		if (handler != null) {
			mHandlers.put(handler, null);
		}
	}

	@Override
	public synchronized void removeHandler(Handler handler) {
		if (handler != null) {
			mHandlers.remove(handler);
		}
	}

	/**
	 * Being static synchronized, this locks the class rather than an instance; the post-increment
	 * returns the old value, so the first id is 0.
	 */
	private static synchronized int getNextTransactionId() {
		return mTransactionId++;
	}

	@Override
	public int requestInitMobApp() {
		NELog.d(TAG, "requestInitMobApp");
		// The tid is taken before the network check so that the offline reply carries it too.
		final int tid = getNextTransactionId();
		if (!isOnline()) {
			doSendMessage(tid, 501);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String url = NEProtocol.getInitMobileAppUrl(context);
						if (url == null) {
							doSendMessage(tid, 401, -1, "request url is null");
							return;
						}

						String result;
						try {
							result = HttpEngine.getInstance().doRequestGet(url);
						} catch (HttpCodeException e) {
							e.printStackTrace();
							// An HTTP status failure reports 502 with the status in arg1 and the
							// exception text as obj.
							doSendMessage(tid,
									502, e.getStatusCode(), e.toString());
							return;
						}
						// On a success code, rk is decrypted with the client private key into an
						// AES key, which decrypts msg into id, key and sign; id and key reach
						// NEConfig only if sign verifies over id followed by key against the
						// server public key.
						NELog.i(TAG, "request init url: " + result);
						JSONObject jObject = new JSONObject(result);
						int code = jObject.getInt("result");
						String msg = jObject.getString("msg");
						if (code == NEProtocol.REQUEST_CODE_SUCCESS) {
							String rk = jObject.getString("rk");
							String aesKeyString = NetEaseSignUtil.decryptByPrivateKey(rk, NEConfig.getURSClientPrivateKey());
							String respMsg = AESUtil.desEncrypt(msg, aesKeyString);
							JSONObject jsonObject = new JSONObject(respMsg);
							String id = jsonObject.getString("id");
							String key = jsonObject.getString("key");
							String sign = jsonObject.getString("sign");
							if(NetEaseSignUtil.verifySHA1withRSASigature(NEConfig.getURSServerPublicKey(), sign, id + key)) {
								NEConfig.setId(id);
								NEConfig.setKey(key);
								doSendMessage(tid, 101, 0, null);
							} else {
								NELog.d(TAG, "verify sign fail");
								// A failed signature check reports 401 with arg1 0 and no message,
								// and NEConfig keeps its old id and key.
								doSendMessage(tid, 401);
							}
						} else {
							doSendMessage(tid,
									401, code, msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any other exception, such as malformed JSON or a missing field, becomes
						// 502 with arg1 0.
						doSendMessage(tid, 502);
					}
				}
			}).start();
		}
		return tid;
	}
	
	@Override
	public int requestGetTickets() {
		NELog.d(TAG, "requestGetTickets");
		final int tid = getNextTransactionId();
		if (!isOnline()) {
			doSendMessage(tid, 501);
		} else if (NEConfig.needMobInit()) {
			// Held under the lock doSendMessage takes, so the init's reply is matched to its tid.
			synchronized (this) {
				ticketsAutoInitTid = requestInitMobApp();
				// The caller keeps the tid returned below, and the eventual ticket reply is
				// rewritten to it through this mapping.
				callerTids.put(ticketsAutoInitTid, tid);
			}
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String url = NEProtocol.getSSOTiketsUrl(context);
						if (url == null) {
							doSendMessage(tid, 409, -1,
									"request url is null");
							return;
						}

						String result;
						try {
							StringBuilder meta = new StringBuilder();
							String imei = DeviceUtil.getDeviceId(context);
							String androidid = DeviceUtil.getAndroidId(context);
							String macAddr = DeviceUtil.getMacAddress(context);
							String model = DeviceUtil.getDeviceType();

							// If any of the four device identifiers is empty, nothing is sent and
							// 109, the same code as success, is reported with a null payload
							// instead of a list.
							if (TextUtils.isEmpty(imei) || TextUtils.isEmpty(androidid)
									|| TextUtils.isEmpty(macAddr) || TextUtils.isEmpty(model)) {
								NELog.d(TAG, "get tickets uniqueId invalid");
								doSendMessage(tid, 109,
										0, null);
								return;
							}
							// The meta string has the form imei=A&androidid=B&macaddr=C&model=D
							// and is AES-encrypted by StringUtil before the request.
							meta.append("imei=").append(imei);
							meta.append("&androidid=").append(androidid);
							meta.append("&macaddr=").append(macAddr);
							meta.append("&model=").append(model);
							NELog.d(TAG, "get tickets meta: " + meta.toString());
							result = HttpEngine.getInstance().doRequestGetSSOTickets(url,
									StringUtil.getAESEncryptString(context, meta.toString()));
						} catch (HttpCodeException e) {
							e.printStackTrace();
							doSendMessage(tid, 502,
									e.getStatusCode(), e.toString());
							return;
						}
						NELog.i(TAG, "get tickets result: " + result);
						JSONObject jsonObject = new JSONObject(result);
						int responseCode = jsonObject.getInt("result");
						String msg = jsonObject.optString("msg");
						if (responseCode == NEProtocol.REQUEST_CODE_SUCCESS) {
							// The decrypted, trimmed msg must be a JSON array; logo is required,
							// because getString throws and ends in 502, while the other fields
							// fall back to empty strings.
							String respMsg = StringUtil.getAESDencryptString(context, msg).trim();
							List<NEProductTicket> tickets = new ArrayList<NEProductTicket>();
							JSONArray jsonTickets = new JSONArray(respMsg);
							for (int i = 0; i < jsonTickets.length(); i++) {
								JSONObject obj = (JSONObject) jsonTickets.get(i);
								tickets.add(new NEProductTicket(obj.getString("logo"),
										obj.optString("product"), obj.optString("productName"),
										obj.optString("scheme"), obj.optString("ticket"),
										obj.optString("uico"), obj.optString("username")));
							}

							// obj carries the ticket list, which is empty when the server returns
							// an empty array.
							doSendMessage(tid, 109, 0, tickets);
						} else {
							// The failure message comes from optString, so a reply without msg
							// gives an empty string rather than an exception.
							doSendMessage(tid,
									409, responseCode, msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						doSendMessage(tid, 502);
					}
				}
			}).start();
		}
		return tid;
	}

	@Override
	public int requestExchangeToken(final String ticket) {
		NELog.d(TAG, "requestExchangeToken");
		final int tid = getNextTransactionId();
		if (!isOnline()) {
			doSendMessage(tid, 501);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String url = NEProtocol.getSSOTokenUrl(context, ticket);
						if (url == null) {
							doSendMessage(tid, 410,
									-1, "request url is null");
							return;
						}

						String result;
						try {
							// Unlike login and tickets, token exchange never waits on the
							// automatic init.
							result = HttpEngine.getInstance().doRequestPost(url,
									DeviceUtil.getJsonDeviceInfo(context, "exchageToken"));
						} catch (HttpCodeException e) {
							e.printStackTrace();
							doSendMessage(tid, 502,
									e.getStatusCode(), e.toString());
							return;
						}
						NELog.i(TAG, "exchange token result: " + result);
						JSONObject jsonObject = new JSONObject(result);
						int responseCode = jsonObject.getInt("result");
						String msg = jsonObject.getString("msg");
						if (responseCode == NEProtocol.REQUEST_CODE_SUCCESS) {
							String respMsg = StringUtil.getAESDencryptString(context, msg).trim();
							NELog.i(TAG, "returned msg decrypted");
							JSONObject account = new JSONObject(respMsg);
							// Username and token are stored before 110 is sent, so a handler
							// reading NEConfig on 110 sees the new values.
							NEConfig.setUserName(account.getString("username"));
							NEConfig.setToken(account.getString("token"));
							doSendMessage(tid, 110);
						} else {
							doSendMessage(tid,
									410, responseCode, msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						doSendMessage(tid, 502);
					}
				}
			}).start();
		}
		return tid;
	}

	@Override
	public int requestURSLogin(final String account, final String passwd) {
		NELog.d(TAG, "requestURSLogin");
		final int tid = getNextTransactionId();
		if (!isOnline()) {
			doSendMessage(tid, 501);
		} else if (NEConfig.needMobInit()) {
			synchronized (this) {
				tempAccount = account;
				tempPasswd = passwd;
				loginAutoInitTid = requestInitMobApp();
				callerTids.put(loginAutoInitTid, tid);
			}
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String url = NEProtocol.getSafeUserLoginUrl(context, account, passwd);
						String s;
						try {
							s = HttpEngine.getInstance().doRequestPost(url,
									DeviceUtil.getJsonDeviceInfo(context, "safeUserLoginForMob"));
						} catch (HttpCodeException e) {
							e.printStackTrace();
							doSendMessage(tid, 502,
									e.getStatusCode(), e.toString());
							return;
						}
						// The login reply is plain text lines: the first holds the result code,
						// and on success the fourth, after its first seven characters, holds an
						// AES-encrypted query string such as username=a&token=b, split on
						// ampersands into params.
						String[] lines = s.split("\n");
						if (lines.length > 0) {
							NELog.d(TAG, "login result: " + lines);
							int responseCode = StringUtil.parseInt(lines[0]);
							if (responseCode == NEProtocol.REQUEST_CODE_SUCCESS) {
								HashMap<String, String> params = StringUtil.splitUrl(
										StringUtil.getAESDencryptString(context,
												lines[3].substring(7)), "&");
								NEConfig.setUserName(params.get("username"));
								NEConfig.setToken(params.get("token"));
								// Username, token and the pass flag are all set before 106 is
								// posted.
								NEConfig.setFlagPass("1");
								doSendMessage(tid,
										106);
							} else {
								// Non-201 replies take their message from the second line, if any.
								doSendMessage(tid,
										406, responseCode, lines.length > 1 ? lines[1] : null);
							}
						} else {
							doSendMessage(tid, 406);
						}
					} catch (Exception e) {
						e.printStackTrace();
						doSendMessage(tid, 502);
					}
				}
			}).start();
		}
		return tid;
	}

	@Override
	public int requestCheckToken() {
		NELog.d(TAG, "requestCheckToken");
		final int tid = getNextTransactionId();
		if (!isOnline()) {
			doSendMessage(tid, 501);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String url = NEProtocol.getCheckToken(context);
						String s;
						try {
							s = HttpEngine.getInstance().doRequestGet(url);
						} catch (HttpCodeException e) {
							e.printStackTrace();
							doSendMessage(tid, 502,
									e.getStatusCode(), e.toString());
							return;
						}

						String[] lines = s.split("\n");
						if (lines.length > 0) {
							NELog.d(TAG, "checkToken result: " + lines);
							int responseCode = StringUtil.parseInt(lines[0]);
							// A check succeeds only on the general success code; any other code
							// gives 407 with the second reply line as its message.
							if (responseCode == NEProtocol.REQUEST_CODE_SUCCESS) {
								doSendMessage(tid,
										107);
							} else {
								doSendMessage(tid,
										407, responseCode, lines.length > 1 ? lines[1] : null);
							}
						} else {
							doSendMessage(tid, 407);
						}
					} catch (Exception e) {
						e.printStackTrace();
						doSendMessage(tid, 502);
					}
				}
			}).start();
		}
		return tid;
	}

	@Override
	public int requestLogout() {
		NELog.d(TAG, "requestLogout");
		final int tid = getNextTransactionId();
		if (!isOnline()) {
			// Logout reports being offline as 408 with arg1 -1 rather than 501.
			doSendMessage(tid, 408, -1, null);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String url = NEProtocol.getLogoutUrl(context);
						String s;
						try {
							s = HttpEngine.getInstance().doRequestGet(url);
						} catch (HttpCodeException e) {
							e.printStackTrace();
							doSendMessage(tid, 502,
									e.getStatusCode(), e.toString());
							return;
						}

						String[] lines = s.split("\n");
						if (lines.length > 0) {
							NELog.d(TAG, "logout result: " + lines);
							int responseCode = StringUtil.parseInt(lines[0]);
							// Logout is judged against its own success constant, not
							// REQUEST_CODE_SUCCESS.
							if (responseCode == NEProtocol.REQUEST_LOGOUT_SUCCESS) {
								doSendMessage(tid, 108);
							} else {
								doSendMessage(tid, 408,
										responseCode, lines.length > 1 ? lines[1] : null);
							}
						} else {
							doSendMessage(tid, 408);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Here exceptions other than HTTP status failures report 408 instead of
						// 502.
						doSendMessage(tid, 408);
					}
				}
			}).start();
		}
		return tid;
	}

	// A pending login or tickets request waiting on the automatic init is resumed
	// on init success (101); otherwise the init result is reported as its failure.
	private void doSendMessage(int tid, int what, int code, Object obj) {
		List<Handler> list = new LinkedList<Handler>();
		synchronized (this) {
			// Only the reply of the init a deferred request waits on resumes it; the retried call
			// gets a fresh tid, which is mapped back to the tid its caller was given.
			Integer callerTid = callerTids.remove(tid);
			// Example: a deferred login gets caller tid 5 and its init gets tid 6. The init's 101
			// on tid 6 removes 5, retries the login as tid 7, maps 7 to 5 and notifies no one. The
			// later 106 on tid 7 is sent with arg2 5. An init failure on tid 6 is instead sent as
			// 406 with arg2 5, keeping the init's arg1 and obj.
			if (tid == loginAutoInitTid) {
				loginAutoInitTid = -1;
				if (what == 101) {
					// The retry re-enters this object's monitor, which Java allows because
					// monitors are re-entrant.
					callerTids.put(requestURSLogin(tempAccount, tempPasswd), callerTid);
					return;
				} else {
					what = 406;
				}
			} else if (tid == ticketsAutoInitTid) {
				ticketsAutoInitTid = -1;
				if (what == 101) {
					// As with login, the retried tickets request gets a new tid whose reply is
					// mapped back to the caller's tid.
					callerTids.put(requestGetTickets(), callerTid);
					return;
				} else {
					what = 409;
				}
			}
			if (callerTid != null) {
				tid = callerTid;
			}

			// Handlers are copied out, under the lock register/remove take, because the
			// WeakHashMap can drop collected keys or be changed while the loop runs.
			list.addAll(mHandlers.keySet());
		}
		// Messages are posted outside the lock, so registerHandler and removeHandler are not
		// blocked while handlers are notified.
		for (Handler handler : list) {
			if (handler != null) {
				// An exception posting to one handler is printed, and the remaining handlers still
				// receive their message.
				try {
					Message message = handler.obtainMessage();
					message.what = what;
					message.arg1 = code;
					message.arg2 = tid;
					message.obj = obj;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Shorthand for a reply with arg1 0 and no payload.
	 */
	private void doSendMessage(int tid, int what) {
		doSendMessage(tid, what, 0, null);
	}
	
	/**
	 * The device counts as online only if an active network exists and is both available and
	 * connected; each request checks this on the caller's thread before starting its worker.
	 */
	public boolean isOnline() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isAvailable()
				&& networkInfo.isConnected();
	}
}
