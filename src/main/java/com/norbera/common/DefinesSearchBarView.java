/*
 * Builds a search bar whose settings are kept in fields before CreateView and copied into the
 * EditText when it is built; setters called afterwards write straight to the field. bFocus
 * switches between two modes. With focus, the field is edited, and the button or the keyboard's
 * search key hides the keyboard and reports the text. Without focus, the field cannot take focus,
 * and a tap or the button reports a selection instead. Every text change is passed to the handler.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Search bar: a text field and a search button. Typing goes to OnSearchBarButtonKeyInput, the
 * button or the keyboard's search key to OnSearchBarButtonClick. With SetFocus(false) the field
 * takes no keyboard and a tap goes to OnSearchBarSelect (the screen opens its search overlay).
 */
public class DefinesSearchBarView extends DefinesView
{
	private DefinesSearchBarViewHandler handler = null;
	private boolean bShowButton = true;
	private boolean bFocus = true;
	private String hint = "";
	private String text = "";
	private String buttonTitle = "";
	private EditText editText = null;

	public DefinesSearchBarView(Context context, DefinesSearchBarViewHandler handler, boolean bShowButton)
	{
		super(context);
		this.handler = handler;
		this.bShowButton = bShowButton;
		// The caption comes from EPLocal by its numeric key and is also the first argument
		// OnSearchBarButtonClick receives.
		this.buttonTitle = EPLocal.GetString(102);
		heightWrap = true;
	}

	public void SetFocus(boolean bFocus)
	{
		this.bFocus = bFocus;
		// Before the view is built, only the flag is stored; CreateView applies it.
		if(editText != null)
			ApplyFocus();
	}

	public void SetHint(String hint)
	{
		this.hint = hint;
		if(editText != null)
			editText.setHint(hint);
	}

	public void SetText(String text)
	{
		this.text = text;
		// setText on a built field triggers afterTextChanged, so the handler's
		// OnSearchBarButtonKeyInput also runs for text set from code.
		if(editText != null)
			editText.setText(text);
	}

	public String GetText()
	{
		// Once built, the EditText holds the current text; the field only covers the time before
		// building, plus whatever onPause saved.
		if(editText != null)
			return editText.getText().toString();
		return text;
	}

	/**
	 * Gives the field its focus back when it takes keyboard input.
	 */
	public void onResume(Activity activity)
	{
		// In select mode the field is not focusable, so no focus is requested.
		if(editText != null && bFocus)
			editText.requestFocus();
	}

	/**
	 * Hides the keyboard and keeps the current text.
	 */
	public void onPause(Activity activity)
	{
		if(editText != null)
		{
			// The typed text is copied to the field before the keyboard is hidden.
			text = editText.getText().toString();
			HideKeyboard(activity);
		}
	}

	private void HideKeyboard(Context context)
	{
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getSystemService may return null, and then nothing is hidden.
		if(imm != null)
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private void ApplyFocus()
	{
		editText.setFocusable(bFocus);
		// Turning off both focusable flags keeps taps from focusing the field and opening the
		// keyboard, so in select mode a tap goes to the click listener instead.
		editText.setFocusableInTouchMode(bFocus);
		editText.setCursorVisible(bFocus);
	}

	private void ButtonClick(Context context)
	{
		if(bFocus)
		{
			// In focus mode the keyboard is hidden before the handler is told, so any screen it
			// opens is not covered.
			HideKeyboard(context);
			handler.OnSearchBarButtonClick(buttonTitle, GetText());
		}
		else
			handler.OnSearchBarSelect(GetText());
	}

	@Override
	protected View CreateView(final Context context)
	{
		int padding = EPUtility.DP(5);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		editText = new EditText(context);
		editText.setSingleLine();
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		// This action makes the keyboard show a search key, which arrives as IME_ACTION_SEARCH.
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		editText.setHint(hint);
		editText.setHintTextColor(Color.GRAY);
		editText.setText(text);
		ApplyFocus();
		editText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!bFocus)
					handler.OnSearchBarSelect(GetText());
			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// A hardware Enter counts only on ACTION_DOWN, so one press does not fire twice
				// (down and up); returning true consumes the event.
				if(actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN))
				{
					ButtonClick(v.getContext());
					return true;
				}
				return false;
			}
		});
		editText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// This runs on every edit, each keystroke included, with the whole current text.
				handler.OnSearchBarButtonKeyInput(s.toString());
			}
		});
		layout.addView(editText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		// Without the button, only the keyboard's search key or a tap on the field reaches the
		// handler.
		if(bShowButton)
		{
			Button button = new Button(context);
			button.setText(buttonTitle);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ButtonClick(v.getContext());
				}
			});
			layout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		return layout;
	}
}
