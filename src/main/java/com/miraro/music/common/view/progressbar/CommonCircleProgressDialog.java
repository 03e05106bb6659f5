/*
 * Shows a full-width progress dialog at the bottom of the screen with an optional message line.
 * The message and the cancelable flag are kept in fields and applied in onCreate, once the
 * layout's TextView exists; calling setMessage after that updates the view at once. Back presses
 * notify an optional listener and then dismiss the dialog.
 */
package com.miraro.music.common.view.progressbar;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.miraro.music.R;

public class CommonCircleProgressDialog extends Dialog {
	
	private Context mContext;
	private IBackListener mBackListener;
    private View CircleProgressView;
    private String mMessage ;
    private TextView mMessageView;
    /**
     * Defaults to false and is read only in onCreate, so setDialogCancelable must be called before
     * the dialog is first created.
     */
    private boolean mbCancelable = false;
    
	public interface IBackListener {
		public void onBackClick();
	}
    
	public CommonCircleProgressDialog(Context context) {
        super(context);
        mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before setContentView, or the framework throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_circle_progress_dialog);
        mMessageView = (TextView)findViewById(R.id.common_circle_progress_message);
        // With no message, the view keeps the visibility its layout declares.
        if(mMessage != null){
        	mMessageView.setText(mMessage);
        	mMessageView.setVisibility(View.VISIBLE);
        }
        setCancelable(mbCancelable);
        super.onCreate(savedInstanceState);
    }

    public final void setDialogCancelable(boolean bcancelable) {
    	 mbCancelable = bcancelable; 
    }
    
    public final void setMessage(String message) {
    	  mMessage = message;
	      // Before onCreate the view is null, so only the field changes and onCreate applies it
	      // later.
	      if (mMessageView != null) {
	          if (mMessage != null) {
	              mMessageView.setText(mMessage);
	              mMessageView.setVisibility(View.VISIBLE);
	          } else {
	              mMessageView.setVisibility(View.GONE);
	          }
	      }
    }
    public final void setMessage(int messageResId) {
        setMessageResId(messageResId);
    }

    public final String getMessage() {
        return mMessage;
    }
    
    public final void setMessageResId(int messageResId) {
        // Ids of zero or less are ignored and the current message stays.
        if(messageResId > 0) {
            setMessage(getContext().getString(messageResId));
        }
    }
    
    public final int getMessageResId() {
    	return 0;
    }
	 @Override
	 public void onBackPressed() {
	  super.onBackPressed();
	  if(mBackListener != null){
	   mBackListener.onBackClick();
	  }
	  // dismiss runs even when the dialog is not cancelable, so back always closes it.
	  dismiss();
	 }
	 
	 public void setBackListener(IBackListener mBackListener) {
	  this.mBackListener = mBackListener;
	 }
	 
	 @Override
	 public void show() {
		  super.show();
		  // Runs on every show, after super.show(): the width fills the screen, the height wraps
		  // its content, and the window sits at the bottom with the dialogWindowAnim animation.
		  Window wnd = getWindow();
		  WindowManager.LayoutParams params = wnd.getAttributes();
		  params.width = WindowManager.LayoutParams.MATCH_PARENT;
		  params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		  wnd.setAttributes(params);
		  wnd.setGravity(Gravity.BOTTOM);
		  wnd.setWindowAnimations(R.style.dialogWindowAnim);
	 }
}
