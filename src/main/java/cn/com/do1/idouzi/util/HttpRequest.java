/*
 * The base for app HTTP calls on top of HttpAbstract. doRequest ignores new calls while one is
 * running. requestBefore shows a cancelable progress dialog unless tips is off. success and
 * failure close the dialog, clear the running flag, and pass the reply to requestSuccess or
 * requestFailure. A reply that arrives while an Activity context is finishing is dropped without
 * clearing the flag.
 */
package cn.com.do1.idouzi.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import cn.com.do1.common.http.HttpAbstract;
import cn.com.do1.common.http.HttpEngine;
import cn.com.do1.common.util.Tips;
import cn.com.do1.idouzi.common.Constants;

import java.util.Map;

public abstract class HttpRequest extends HttpAbstract {

    private ProgressDialog progressDialog;
    protected Context context;
    /**
     * True from doRequest until success or failure runs. Only setRefreshing can clear it another
     * way.
     */
    private boolean refreshing = false;
    private Constants constants;

    private String title;
    private String message;
    /**
     * When false, requestBefore shows no dialog, and success and failure find none to close.
     */
    private boolean tips = true;
    
    public HttpRequest(Context context) {
        this.context = context;
    }
    
    public HttpRequest(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
    }
    
    public void setTip(String title, String message) {
        this.title = title;
        this.message = message;
    }
    
    protected void requestBefore(int requestCode) {
        if (tips) {
            if (null == title) {
                title = "提示";
            }
            if (null == message) {
                message = "正在获取数据...";
            }
            // The dialog gets a null title, so the default title above is never shown. The dialog
            // is indeterminate and can be cancelled.
            progressDialog = ProgressDialog.show(context, null,
                    message, true, true);
        }
    }

    public void showDialogMsg (String title , String msg) {
        // Does nothing until requestBefore has created a dialog.
        if (null != progressDialog) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(msg);
        }
    }

    @Override
	public void success(String data,int requestCode) {
    	// A context that is not an Activity always passes this check.
    	if (!(context instanceof Activity && ((Activity)context).isFinishing())) {
    	// The request is over before its reply is handled, so a handler may start the next one.
    	if(progressDialog != null) {
    		progressDialog.dismiss();
    	}
    	refreshing = false;
    	try {
            // An exception from the handler is printed and not thrown again. The dialog and flag
            // are already reset at this point.
            requestSuccess(data,requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    	}
    }
    @Override
    public void failure(String data,int requestCode){
    	if (!(context instanceof Activity && ((Activity)context).isFinishing())) {
    	if(progressDialog != null) {
    		progressDialog.dismiss();
    	}
    	refreshing = false;
    	try {
            requestFailure(data, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    	}
    }

    public abstract void requestSuccess(String data,int requestCode);

    /**
     * By default, shows the raw failure text in an alert.
     */
    public void requestFailure(String data, int requestCode) {
        Tips.baseAlert(context, "请求失败", data);
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void dimissDialog() {
        if (null != progressDialog) {
            progressDialog.cancel();
        }
    }
    
    @Override
    public void doRequest(String method, int requestCode,
            HttpEngine.Method reqMethod, Map<String, String> headProperty) {
        // A call made while one is running is dropped, not queued, and its requestCode is lost.
        if (!refreshing) {
            refreshing = true;
            super.doRequest(method, requestCode, reqMethod, headProperty);
        }
    }

	@Override
	public void downloading(int fileSize, int loadedSize) {
		
	}

	public boolean isTips() {
		return tips;
	}

	public void setTips(boolean tips) {
		this.tips = tips;
	}

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
