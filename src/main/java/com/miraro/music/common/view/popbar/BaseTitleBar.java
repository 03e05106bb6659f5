/*
 * Builds a pop-up menu bar as a RelativeLayout of three stacked horizontal rows. The first row
 * takes up to four image-with-caption buttons plus text and plain views, and the second takes
 * image-with-caption buttons five to eight. The third row holds icon buttons or an inflated volume
 * seek bar. Each add method creates a view, tags it with its IAction, registers this bar as click
 * listener and places it through the private addView helper. Clicks come back to onClick, which
 * hands the tagged action the object and position last stored by setShowPosition.
 */
package com.miraro.music.common.view.popbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miraro.music.R;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.ScreenUtils;

/**
 * 菜单栏：两行图文按钮和一行音量进度条
 */
public abstract class BaseTitleBar extends RelativeLayout implements
		View.OnClickListener {

	private final String TAG = LogHelper.__FILE__();
	/**
	 * Row capacity for image-with-caption actions: addCenterAction fills the first row up to this
	 * count and the second up to twice it.
	 */
	private static final int LINE_COUNT = 4;

	private Context mCtx;
	private BarParam mBarParam = new BarParam();
	/**
	 * Counts only addCenterAction calls with an image-with-caption action, including calls past
	 * the eighth that place nothing.
	 */
	private int mItemCount = 0;
	/**
	 * Together with mObject, passed to performAction on every click.
	 */
	private int mShowPosition;
	Object mObject;

	private LinearLayout mFirstLayout;
	private LinearLayout mSecondLayout;
	private LinearLayout mThirdLayout;
	private SeekBar mSeekBar;

	public BaseTitleBar(Context context) {
		super(context);
		CoolLog.i(TAG,LogHelper.__FUNC__() + "1");
		init(context);
	}

	public BaseTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		CoolLog.i("templog3", LogHelper.__FUNC__() + "2");
		init(context);
	}

	public BaseTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		CoolLog.i(TAG, LogHelper.__FUNC__() + "3");
		init(context);
	}

	/**
	 * initConfig must fill mBarParam before any add method reads it. Because it is called from the
	 * constructor, a subclass override runs before that subclass's own field initializers.
	 */
	private void init(Context context) {
		mCtx = context;
		CoolLog.i("templog3", LogHelper.__FUNC__() + " enter init");
		initConfig(context, mBarParam);
		build(context);
	}

	/**
	 * 供子类配置栏参数
	 * 
	 * @param context
	 * @param param
	 */
	public void initConfig(Context context, BarParam param) {
		// The default does nothing, leaving every BarParam field at zero.
		CoolLog.i("templog3", "enter initConfig...");
	}

	/**
	 * The rows get the fixed IDs 1, 2 and 3 so the BELOW rules can chain them. Their heights are
	 * 120dp, 120dp and 80dp, and rows two and three stay GONE until an add method shows them.
	 */
	protected void build(Context context) {
		CoolLog.i("templog3", "enter build...");
		
		mFirstLayout = new LinearLayout(mCtx);
		mFirstLayout.setOrientation(LinearLayout.HORIZONTAL);
		mFirstLayout.setId(1);
		RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(context, 120));
		mFirstLayout.setLayoutParams(clp);
		mFirstLayout.setGravity(Gravity.CENTER_VERTICAL);
		mFirstLayout.setBackgroundResource(R.color.mmmusic_base_text_color);
		addView(mFirstLayout);
		
		mSecondLayout = new LinearLayout(mCtx);
		mSecondLayout.setId(2);
		mSecondLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams clpSecond = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(context, 120));
		clpSecond.addRule(RelativeLayout.BELOW, mFirstLayout.getId());
		mSecondLayout.setLayoutParams(clpSecond);
		mSecondLayout.setGravity(Gravity.CENTER_VERTICAL);
		mSecondLayout.setBackgroundResource(R.color.mmmusic_base_text_color);
		mSecondLayout.setVisibility(View.GONE);
		addView(mSecondLayout);
		
		mThirdLayout = new LinearLayout(mCtx);
		mThirdLayout.setId(3);
		mThirdLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams clpThird = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(context, 80));
		clpThird.addRule(RelativeLayout.BELOW, mSecondLayout.getId());
		mThirdLayout.setLayoutParams(clpThird);
		mThirdLayout.setGravity(Gravity.CENTER_VERTICAL);
		mThirdLayout.setBackgroundResource(R.color.mmmusic_base_text_color);
		mThirdLayout.setVisibility(View.GONE);
		addView(mThirdLayout);
	}
	
	protected void addItemCount() {
		mItemCount ++;
	}
	
	public int getItemCount() {
		return mItemCount;
	}

	public int getShowPosition() {
		return mShowPosition;
	}

	/**
	 * The stored values reach performAction on every later click; the one-argument overload keeps
	 * the previously stored object.
	 */
	public void setShowPosition(Object object, int pos) {
		mShowPosition = pos;
		mObject = object;
	}
	
	public void setShowPosition(int pos) {
		mShowPosition = pos;
	}
	
	public SeekBar getVolumnSeekBar() {
		return mSeekBar;
	}

	/**
	 * Layout settings a subclass may fill in initConfig; they all stay zero otherwise. Only
	 * mBarheigth, mItemHeight and mHspacing are read, by the getters and as defaults in
	 * addCenterView and addTextAction.
	 */
	protected class BarParam {
		public int mBarWidth = 0;
		public int mBarheigth = 0;
		public int mLeftPadding = 0;
		public int mRightPadding = 0;
		public int mHspacing = 0; // 水平的item 间距
		public int mItemHeight = 0; // 默认的标准显示item 的高度
	}

	/**
	 * Replaces the child's layout params with widthWeight by heightWeight pixels (or
	 * MATCH_PARENT/WRAP_CONTENT) and adds leftMargin only when the row already has a child, so the
	 * first item sits flush. Example: the second image-with-caption button in a row gets a 24dp
	 * left margin, while the first gets none.
	 */
	private void addView(LinearLayout parent, View v, int widthWeight, int heightWeight, int leftMargin) {
		int childCount = parent.getChildCount();
		
		int itemWidth = widthWeight;
		int itemHeight = heightWeight;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth,
				itemHeight);
		if (childCount != 0 && leftMargin != 0) {
			lp.setMargins(leftMargin, 0, 0, 0);
		}
		v.setLayoutParams(lp);
		parent.addView(v);
	}

	public void addCenterView(View v, int widthWeight, int heightWeight, int leftMargin) {
		addView(mFirstLayout, v, widthWeight, heightWeight, leftMargin);
	}
	
	/**
	 * Uses mItemHeight for both width and height and mHspacing as margin, all zero unless
	 * initConfig set them.
	 */
	public void addCenterView(View v) {
		addCenterView(v, mBarParam.mItemHeight, mBarParam.mItemHeight, mBarParam.mHspacing);
	}
	
	/**
	 * 添加图片按钮
	 */
	public void addImageAction(LinearLayout parent, AbstractImageAction action) {
		// The 120dp-high params set here are replaced by the 32dp by 32dp params that addView
		// applies at the end.
		LinearLayout mContainerLayout = new LinearLayout(mCtx);
		mContainerLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ScreenUtils.dip2px(mCtx, 120));
		mContainerLayout.setLayoutParams(clp);
		mContainerLayout.setGravity(Gravity.CENTER_VERTICAL);
		mContainerLayout.setBackgroundResource(R.color.mmmusic_base_text_color);
		
		ImageButton labelView = new ImageButton(mCtx);
		Drawable icon = mCtx.getResources().getDrawable(action.getDrawable());
		labelView.setImageDrawable(icon);
		labelView.setBackgroundColor(mCtx.getResources().getColor(R.color.mmmusic_base_text_color));
		// The action keeps its button so that setImageView can later swap the icon.
		action.setLabelView(labelView);
		labelView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		// onClick recovers the action from this tag.
		labelView.setTag(action); // 对应的通过tag来区分
		labelView.setOnClickListener(this);
		
		mContainerLayout.addView(labelView);
		
		//添加按钮
		
		int itemWidth = ScreenUtils.dip2px(mCtx, 32);
		int itemHeight = ScreenUtils.dip2px(mCtx, 32);
		int leftMargin = ScreenUtils.dip2px(mCtx, 1);
		addView(parent, mContainerLayout, itemWidth, itemHeight, leftMargin);
	}

	public void addTextAction(LinearLayout parent, AbstractTextAction action, int hspacing) {
		
		TextView labelView = new TextView(mCtx);
		labelView.setTextColor(mCtx.getResources().getColor(action.getTextColor()));
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, action.getTextSize());
		labelView.getPaint().setFakeBoldText(true);
		labelView.setGravity(Gravity.CENTER);
		// The action's drawable value is used as a string resource ID for the label, and zero or
		// less leaves it blank.
		if (action.getDrawable() > 0) {
			labelView.setText(action.getDrawable());
		}
		action.setLabelView(labelView);
		labelView.setTag(action); // 对应的通过tag来区分
		labelView.setOnClickListener(this);
		
		// An hspacing of zero or less falls back to mBarParam.mHspacing, and the label spans the
		// row's height.
		addView(parent, labelView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, hspacing <= 0?mBarParam.mHspacing:hspacing);
	}
	
	/**
	 * 添加图文按钮
	 */
	public void addImageTextAction(LinearLayout parent, AbstractImageTextAction action) {
		
		CoolLog.d(TAG, "enter addImageTextAction...");
		
		//外部布局
		LinearLayout mContainerLayout = new LinearLayout(mCtx);
		mContainerLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ScreenUtils.dip2px(mCtx, 120));
		mContainerLayout.setLayoutParams(clp);
		mContainerLayout.setGravity(Gravity.CENTER_VERTICAL);
		mContainerLayout.setBackgroundResource(R.color.mmmusic_base_text_color);
		
		//按钮
		ImageButton labelView = new ImageButton(mCtx);
		// The pressed drawable serves for both the pressed and the focused state.
		StateListDrawable stateList = addStateDrawable(mCtx, action.getDrawable(), 
				action.getPressedDrawable(), action.getPressedDrawable());
		labelView.setImageDrawable(stateList);
		labelView.setBackgroundColor(mCtx.getResources().getColor(R.color.mmmusic_base_text_color));
		action.setLabelView(labelView);
		labelView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		labelView.setTag(action); // 对应的通过tag来区分
		labelView.setOnClickListener(this);
		
		//标题文字
		TextView textView = new TextView(mCtx); //TODO 根据不同屏幕，调整字体大小
		textView.setTextColor(mCtx.getResources().getColor(R.color.black));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		textView.getPaint().setFakeBoldText(true);
		textView.setGravity(Gravity.CENTER);
		// The caption is set only for a positive resource ID, so zero leaves the button without
		// text.
		if (action.getText() > 0) {
			textView.setText(action.getText());
		}
		
		//添加到外部布局
		mContainerLayout.addView(labelView);
		mContainerLayout.addView(textView);
		
		//添加外部布局
		
		int itemWidth = ScreenUtils.dip2px(mCtx, 64);
		// The final slot is 64dp wide and 120dp high, with a 24dp gap before every button except
		// the row's first.
		int itemHeight = ScreenUtils.dip2px(mCtx, 120);
		int leftMargin = ScreenUtils.dip2px(mCtx, 24);
		addView(parent, mContainerLayout, itemWidth, itemHeight, leftMargin);
	}
	
	/**
	 * 添加音量进度条
	 */
	public void addSeekBarAction(LinearLayout parent, AbstractImageTextAction action) {
		
		CoolLog.d(TAG, "enter addImageTextAction...");
		
		// Inflated without a parent, so its root's own layout params are dropped and addView's
		// MATCH_PARENT by 120dp params apply.
		View mContainerLayout = LayoutInflater.from(mCtx).inflate(
				R.layout.mmmusic_default_menu_volumn_seekbar, null);
    	// getVolumnSeekBar returns null until this has run.
    	mSeekBar = (SeekBar) mContainerLayout.findViewById(R.id.progress_volume);
		
		//添加外部布局
		int itemWidth = LayoutParams.MATCH_PARENT;
		int itemHeight = ScreenUtils.dip2px(mCtx, 120);
		int leftMargin = ScreenUtils.dip2px(mCtx, 30);
		addView(parent, mContainerLayout, itemWidth, itemHeight, leftMargin);
	}
	
	public void addCenterAction(AbstractImageAction action) {
		// The third row is shared with the seek bar, so icon actions and the volume bar sit side
		// by side in it.
		mThirdLayout.setVisibility(View.VISIBLE);
		addImageAction(mThirdLayout, action);
	}
	
	public void addCenterAction(AbstractTextAction action, int hspacing) {
		addTextAction(mFirstLayout, action, hspacing);
	}
	
	/**
	 * Count values 0 to 3 place the action in the first row and 4 to 7 in the second, which is
	 * made visible on first use. From the ninth call on nothing is added, but the count still
	 * grows. Example: with a count of 5, the action becomes the second button of row two.
	 */
	public void addCenterAction(AbstractImageTextAction action) {
		CoolLog.d(TAG, "Item Count:" + getItemCount());
		
		//最多可添加8个自定义按钮
		if (getItemCount() < LINE_COUNT) {
			addImageTextAction(mFirstLayout, action);
		} else if (getItemCount() < 2 * LINE_COUNT) {
			mSecondLayout.setVisibility(View.VISIBLE);
			addImageTextAction(mSecondLayout, action);
		}
		addItemCount();
	}
	
	public void addSeekBarAction(AbstractImageTextAction action) {
		mThirdLayout.setVisibility(View.VISIBLE);
		addSeekBarAction(mThirdLayout, action);
	}
	
	/**
	 * Only logs when the bar never built a button for the action, so the stored drawable changes
	 * only together with a live view.
	 */
	public void setImageView(AbstractImageAction action, int resId) {
		ImageButton labelView = action.getLabelView();
		if (labelView != null) {
			action.setDrawable(resId);
			labelView.setImageResource(resId);
		} else {
			Log.d("Titlebar", "view is null");
		}
	}

	@Override
	public void onClick(View view) {
		// Views without an IAction tag, such as plain views from addCenterView, are ignored.
		Object tag = view.getTag();
		if (tag != null && tag instanceof IAction) {
			IAction action = (IAction) tag;
			action.performAction(view, mObject, mShowPosition);
		}
	}
	
	public int getBarHeight(){
		return mBarParam.mBarheigth;
	}
	
	public int getDefaultItemHeight(){
		return mBarParam.mItemHeight;
	}
	
	public int getDefaultHspacing(){
		return mBarParam.mHspacing;
	}
	
	/**
	 * 设置是否可见
	 * @param action
	 * @param visiable
	 */
	public void setActionVisiable(IAction action, int visiable) {
		// Checks only the direct children of the first two rows, comparing each tag with the
		// action by equals; the third row is not searched.
		int childCount = mFirstLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = mFirstLayout.getChildAt(i);
			if (view != null && (view.getTag() instanceof IAction)) {
				if (view.getTag().equals(action)) {
					view.setVisibility(visiable);
				}
			}
		}
		
		if (mSecondLayout != null) {
			childCount = mSecondLayout.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View view = mSecondLayout.getChildAt(i);
				if (view != null && (view.getTag() instanceof IAction)) {
					if (view.getTag().equals(action)) {
						view.setVisibility(visiable);
					}
				}
			}
		}
	}
	
	/**
	 * Searches the same two rows as setActionVisiable and leaves the item count unchanged.
	 */
	public void removeAction(IAction action) {
		int childCount = mFirstLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = mFirstLayout.getChildAt(i);
			if (view != null && (view.getTag() instanceof IAction)) {
				if (view.getTag().equals(action)) {
					mFirstLayout.removeView(view);
				}
			}
		}
		
		if (mSecondLayout != null) {
			childCount = mSecondLayout.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View view = mSecondLayout.getChildAt(i);
				if (view != null && (view.getTag() instanceof IAction)) {
					if (view.getTag().equals(action)) {
						mSecondLayout.removeView(view);
					}
				}
			}
		}
	}
	
	/**
	 * 向StateListDrawable中添加各种状态所对应的图片
	 * 
	 * @param idNormal
	 * @param idPressed
	 * @param idFocused
	 * @return
	 */
	private StateListDrawable addStateDrawable(Context context,
			int idNormal, int idPressed, int idFocused) {
		// StateListDrawable uses the first state set that matches. The enabled+focused and
		// pressed+enabled entries therefore come before the single-state ones, and the empty set
		// comes last as a catch-all. An ID of -1 stores a null drawable for that state.
		StateListDrawable stateListDrawable = new StateListDrawable();
		Drawable drawableNormal = idNormal == -1 ? null : context.getResources()
				.getDrawable(idNormal);
		Drawable drawablePressed = idPressed == -1 ? null : context
				.getResources().getDrawable(idPressed);
		Drawable drawableFocused = idFocused == -1 ? null : context
				.getResources().getDrawable(idFocused);
		stateListDrawable.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, drawableFocused);
		stateListDrawable.addState(new int[] {
				android.R.attr.state_pressed, android.R.attr.state_enabled },
				drawablePressed);
		stateListDrawable.addState(new int[] { android.R.attr.state_focused },
				drawableFocused);
		stateListDrawable.addState(
				new int[] { android.R.attr.state_pressed }, drawablePressed);
		stateListDrawable.addState(new int[] { android.R.attr.state_enabled },
				drawableNormal);
		stateListDrawable.addState(new int[] {}, drawableNormal);
		return stateListDrawable;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down events outside the bar's bounds and ACTION_OUTSIDE events are consumed here by
        // returning true without reaching RelativeLayout; every other event goes to the
        // superclass.
        boolean result = true;
        CoolLog.d(TAG, "Enter onTouchEvent...");
        
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())) {
            CoolLog.d(TAG, "1111...");
        } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            CoolLog.d(TAG, "222...");
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }
}
