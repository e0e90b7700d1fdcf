/*
 * Builds a row of eight single-character EditText boxes into one text field, kept in fastpark_text
 * in order. Typing one character moves focus to the next box, delete moves back and clears, and
 * touching a box moves focus to the first empty slot. pos tracks the active box, parkStr caches
 * the joined text, and length is the joined length from the previous text-change pass. After each
 * change the joined text goes to the OnInputFinishListener.
 */
package com.prirazo.yuepark.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.prirazo.yuepark.R;

public class GroupEditTextView extends LinearLayout implements View.OnTouchListener, View.OnKeyListener {

	private EditText fastpark_edit1;
	private EditText fastpark_edit2;
	private EditText fastpark_edit3;
	private EditText fastpark_edit4;
	private EditText fastpark_edit5;
	private EditText fastpark_edit6;
	private EditText fastpark_edit7;
	private EditText fastpark_edit8;
	private EditText []fastpark_text;
	private String parkStr = "";
	/**
	 * Index of the box that should currently accept input, from 0 to 7.
	 */
	private int pos = 0;
	/**
	 * Joined length from the previous text-change pass, used to tell typing from deletion.
	 */
	private int length= 0;

	public GroupEditTextView(Context context) {
		super(context);
		initView();
	}

	public GroupEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// 加载布局文件
		View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.display_text, this);
		// Registering a listener makes the inflated container clickable, so taps on it are
		// consumed there.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});


		fastpark_edit1 = (EditText) findViewById(R.id.fastpark_edit1);
		fastpark_edit2 = (EditText) findViewById(R.id.fastpark_edit2);
		fastpark_edit3 = (EditText) findViewById(R.id.fastpark_edit3);
		fastpark_edit4 = (EditText) findViewById(R.id.fastpark_edit4);
		fastpark_edit5 = (EditText) findViewById(R.id.fastpark_edit5);
		fastpark_edit6 = (EditText) findViewById(R.id.fastpark_edit6);
		fastpark_edit7 = (EditText) findViewById(R.id.fastpark_edit7);
		fastpark_edit8 = (EditText) findViewById(R.id.fastpark_edit8);

		fastpark_edit1.setOnTouchListener(this);
		fastpark_edit2.setOnTouchListener(this);
		fastpark_edit3.setOnTouchListener(this);
		fastpark_edit4.setOnTouchListener(this);
		fastpark_edit5.setOnTouchListener(this);
		fastpark_edit6.setOnTouchListener(this);
		fastpark_edit7.setOnTouchListener(this);
		fastpark_edit8.setOnTouchListener(this);

		fastpark_edit1.setOnKeyListener(this);
		fastpark_edit2.setOnKeyListener(this);
		fastpark_edit3.setOnKeyListener(this);
		fastpark_edit4.setOnKeyListener(this);
		fastpark_edit5.setOnKeyListener(this);
		fastpark_edit6.setOnKeyListener(this);
		fastpark_edit7.setOnKeyListener(this);
		fastpark_edit8.setOnKeyListener(this);

		fastpark_edit1.addTextChangedListener(new CustomTextWatcher(fastpark_edit1));
		fastpark_edit2.addTextChangedListener(new CustomTextWatcher(fastpark_edit2));
		fastpark_edit3.addTextChangedListener(new CustomTextWatcher(fastpark_edit3));
		fastpark_edit4.addTextChangedListener(new CustomTextWatcher(fastpark_edit4));
		fastpark_edit5.addTextChangedListener(new CustomTextWatcher(fastpark_edit5));
		fastpark_edit6.addTextChangedListener(new CustomTextWatcher(fastpark_edit6));
		fastpark_edit7.addTextChangedListener(new CustomTextWatcher(fastpark_edit7));
		fastpark_edit8.addTextChangedListener(new CustomTextWatcher(fastpark_edit8));
		// Array order defines the typing order used by the focus logic, onKey and initEditFocus.
		fastpark_text = new EditText[8];
		fastpark_text[0] = fastpark_edit1;
		fastpark_text[1] = fastpark_edit2;
		fastpark_text[2] = fastpark_edit3;
		fastpark_text[3] = fastpark_edit4;
		fastpark_text[4] = fastpark_edit5;
		fastpark_text[5] = fastpark_edit6;
		fastpark_text[6] = fastpark_edit7;
		fastpark_text[7] = fastpark_edit8;
	}

	public interface OnInputFinishListener {
		void onInputFinish(String text);
	}

	private OnInputFinishListener onInputFinishListener = null;// 回调

	public void setOnInputFinishListener(OnInputFinishListener onInputFinishListener) {
		this.onInputFinishListener = onInputFinishListener;
	}


	/**
	 * One instance is attached to each box. The EditText argument is not stored, so every instance
	 * acts on the whole group.
	 */
	private class CustomTextWatcher implements TextWatcher {
		public CustomTextWatcher(EditText e) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Posted with a 1 ms delay so the focus change and the joined text are read after the
			// edit has been applied, not while it is in progress.
			fastpark_edit1.postDelayed(new Runnable() {
				@Override
				public void run() {
					for(int i = 0; i < fastpark_text.length; i ++){
						// The last box is checked first, so focus stays at its end and the advance
						// below never indexes past slot 7.
						if(i == 7 && fastpark_edit8.isFocused()){
							fastpark_edit8.setFocusable(true);
							fastpark_edit8.setFocusableInTouchMode(true);
							fastpark_edit8.requestFocus();
							fastpark_edit8.setSelection(fastpark_edit8.getText().length());
							pos = 7;
							break;
						}
						if(fastpark_text[i].isFocused()){
							if(fastpark_text[i].getText().toString().length() == 1){
								// If the joined text got shorter since the last pass, a deletion
								// caused this change, so focus is not pushed forward. Typing into
								// an earlier box grows the total and advances.
								if(length > getEditString().length()){
									break;
								}

								fastpark_text[i+1].setFocusable(true);
								fastpark_text[i+1].setFocusableInTouchMode(true);
								fastpark_text[i+1].requestFocus();
								fastpark_text[i+1].setSelection(fastpark_text[i+1].getText().toString().length());
								pos = i+1;
							}

							break;

						}
					}
					// Runs on every change, even when focus did not move, so the listener sees
					// each intermediate string, such as "AB" after two characters.
					parkStr = getEditString();
					length = parkStr.length();
					if (onInputFinishListener != null) {
						onInputFinishListener.onInputFinish(parkStr);
					}

				}
			},1);
		}
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * With no cached text, box 1 takes focus, the others become non-focusable, and the soft
	 * keyboard opens. Otherwise focus goes to the first empty slot, at index parkStr.length():
	 * "AB" focuses the third box. Eight or more characters focus the last box.
	 */
	private void initEditFocus() {
		if (parkStr.equals("")) {
			fastpark_edit1.setFocusable(true);
			fastpark_edit1.requestFocus();

			fastpark_edit2.setFocusable(false);
			fastpark_edit3.setFocusable(false);
			fastpark_edit4.setFocusable(false);
			fastpark_edit5.setFocusable(false);
			fastpark_edit6.setFocusable(false);
			fastpark_edit7.setFocusable(false);
			fastpark_edit8.setFocusable(false);
			fastpark_edit1.setCursorVisible(true);
			// 打开软键盘
			InputMethodManager inputManager = (InputMethodManager) fastpark_edit1.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(fastpark_edit1, 0);
		} else {
			int len = parkStr.length();
			fastpark_edit1.setFocusable(false);
			fastpark_edit2.setFocusable(false);
			fastpark_edit3.setFocusable(false);
			fastpark_edit4.setFocusable(false);
			fastpark_edit5.setFocusable(false);
			fastpark_edit6.setFocusable(false);
			fastpark_edit7.setFocusable(false);
			fastpark_edit8.setFocusable(false);
			if (len >= 0 && len < 8) {
				fastpark_text[len].setFocusable(true);
				fastpark_text[len].setFocusableInTouchMode(true);
				fastpark_text[len].requestFocus();
				pos = len;
				fastpark_text[len].setSelection(fastpark_text[len].getText()
						.toString().length());
			} else {
				fastpark_text[7].setFocusable(true);
				fastpark_text[7].setFocusableInTouchMode(true);
				fastpark_text[7].requestFocus();
				pos = 7;
				fastpark_text[7].setSelection(fastpark_text[pos].getText()
						.toString().length());
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only a press-down re-routes focus, and returning false lets the box handle the touch
		// normally.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initEditFocus();
		}
		return false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down half of delete is handled; at pos 0 nothing happens.
		if (keyCode == KeyEvent.KEYCODE_DEL
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 删除
			if (pos > 0) {
				// When the last box holds a character, that character is cleared in place.
				// Otherwise the previous box is cleared and becomes active; for example, pos 3
				// clears box 3 and sets pos to 2.
				if(pos == 7 && !fastpark_text[pos].getText().toString().equals("")){
					fastpark_text[pos].setText("");
					fastpark_text[pos].setFocusable(true);
					fastpark_text[pos].setFocusableInTouchMode(true);
					fastpark_text[pos].requestFocus();
					
				}else{
					fastpark_text[pos - 1].setText("");
					pos -= 1;
					fastpark_text[pos].setFocusable(true);
					fastpark_text[pos].setFocusableInTouchMode(true);
					fastpark_text[pos].requestFocus();
				}

				// Leaves only the active box focusable, so input cannot land in another slot.
				for (int i = 0; i < fastpark_text.length; i++) {
					if (i != pos) {
						fastpark_text[i].setFocusable(false);
					}
				}
			}
		}
		// Returning false lets the EditText still process the key itself.
		return false;
	}

	// 文字回显
	public void setTextStr(String str) {
		if (str != null) {
			parkStr = str;
			int len = str.length();
			if (len == 8) {
				for (int i = 0; i < len; i++) {
					fastpark_text[i].setText(str.substring(i, i + 1));
					fastpark_text[i].setFocusable(false);
					fastpark_text[i].setEnabled(false);
				}
			}
		}
	}

	/**
	 * Clearing each box fires its text watcher, whose posted pass recomputes parkStr and reports
	 * the empty string.
	 */
	public void cleartextStr() {
		for (int i = 0; i < 8; i++) {
			fastpark_text[i].setText("");
		}

		pos = 0;
		fastpark_text[0].setFocusable(true);
		fastpark_text[0].setFocusableInTouchMode(true);
		fastpark_text[0].requestFocus();
	}

	public EditText getEditView() {
		return fastpark_text[0];
	}

	/**
	 * Each box is trimmed before joining, so a box holding only whitespace adds nothing.
	 */
	private String getEditString() {
		return fastpark_edit1.getText().toString().trim()
				+ fastpark_edit2.getText().toString().trim()
				+ fastpark_edit3.getText().toString().trim()
				+ fastpark_edit4.getText().toString().trim()
				+ fastpark_edit5.getText().toString().trim()
				+ fastpark_edit6.getText().toString().trim()
				+ fastpark_edit7.getText().toString().trim()
				+ fastpark_edit8.getText().toString().trim();
	}
	
	public void setinputtype(int type){
		for (EditText edit : fastpark_text) {
			edit.setInputType(type);
		}
	}
	
	/**
	 * Casts each box's layout params to LinearLayout.LayoutParams, which holds only while the
	 * boxes sit directly in a LinearLayout.
	 */
	public void setheight(int height){
		for (EditText edit : fastpark_text) {
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) edit.getLayoutParams();
			linearParams.height = height;
			edit.setLayoutParams(linearParams);
		}
	}
	
	public void settextsize(float size){
		for (EditText edit : fastpark_text) {
			edit.setTextSize(size);
		}
	}
}
