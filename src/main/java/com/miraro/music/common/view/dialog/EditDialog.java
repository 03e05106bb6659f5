/*
 * A dialog that builds an editor view preloaded with given text and reads the edited text back
 * later.
 */
package com.miraro.music.common.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.miraro.music.R;

public class EditDialog extends AlertDialog {
	public EditDialog(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * Returns the inflated view for the caller to place, or null on any failure. The whole text is
	 * selected so typing replaces it.
	 */
	public View SetText(String Text) {
		LayoutInflater inflater = getLayoutInflater();
        View tl;
        try{
          tl = inflater.inflate(R.layout.mmmusic_dialog_editor,
                null);
          etContent = (EditText)tl.findViewById(R.id.confirm_edit);
          etContent.setText(Text);
          etContent.setSelection(0,etContent.length());
        } catch (Exception e) {
            return null;
        }
        return tl;
    }

	/**
	 * Works only after a successful SetText, the only place the editor field is assigned.
	 */
	public String getText() {
		String text = etContent.getText().toString();
		return text;
	}
	
	
	
	private EditText etContent;
	private EditText mEditor;
	private Context mContext;
}
