/*
 * Builds the root of a floating window as a frame with two children inset 9dp on each side: a
 * background layer that holds the player view clipped to rounded corners, and a control overlay
 * drawn above it. Further views are described by JSON objects, created by type, recorded in one
 * id-to-view map and then configured from the same object. "layer" and "linearLayout" entries
 * recurse through their "views" arrays, so nested views share that one map. Repeating an id
 * updates the existing view in place, and removeView drops a view together with every registered
 * id beneath it.
 */
package com.velrotor.floatplayer.window;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velrotor.floatplayer.util.ConvertUtil;
import com.velrotor.floatplayer.util.GlideImageUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 悬浮窗根布局（包含四角背景与操作视图）
 */
public class FloatWindowView extends FrameLayout {

    /**
     * Id-to-view registry shared by every nesting level, so ids are global across the whole tree.
     * Entries are added by setView and addView(String, View, JSONObject) and dropped only by
     * removeView.
     */
    private Map<String, View> mViewsMap = new HashMap<>();
    /**
     * Bottom layer that holds the player view; it is added before the control view, so it draws
     * beneath it.
     */
    private FrameLayout mBgLayout = null;
    /**
     * Added after mBgLayout with the same insets, so it covers the same area and draws above the
     * player.
     */
    private FloatWindowControlView mControlView = null;

    public FloatWindowView(Context context) {
		this(context, null);
	}

	public FloatWindowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * The child order fixed here matters to JSON views added to this root: without an index they
	 * land above both layers, index 0 puts one under the background layer, and index 1 puts one
	 * between it and the controls.
	 */
	public FloatWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

        setupCornerBg();
        setupControlViews();
	}

    private void setupCornerBg() {
        mBgLayout = new FrameLayout(getContext());

        // At density 2.0 this is 18px; dp2px truncates, so at 2.625 the 23.625px inset becomes 23.
        int margin = dp2px(9);
        FrameLayout.LayoutParams bgLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        bgLayoutParams.leftMargin = margin;
        bgLayoutParams.topMargin = margin;
        bgLayoutParams.rightMargin = margin;
        bgLayoutParams.bottomMargin = margin;

        mBgLayout.setLayoutParams(bgLayoutParams);
        addView(mBgLayout);
    }

    private void setupControlViews() {
        mControlView = new FloatWindowControlView(getContext());

        int margin = dp2px(9);
        FrameLayout.LayoutParams controlLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        controlLayoutParams.leftMargin = margin;
        controlLayoutParams.topMargin = margin;
        controlLayoutParams.rightMargin = margin;
        controlLayoutParams.bottomMargin = margin;

        mControlView.setLayoutParams(controlLayoutParams);
        addView(mControlView);

        mControlView.setKuaituiEnable(false);
        mControlView.setKuaijinEnable(false);
    }

    public void addPlayerView(View view) {
        if (view != null) {
            // A view can have only one parent and addView throws otherwise, so any earlier
            // container gives it up first; this lets the same player view be handed over again.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            mBgLayout.addView(view);

            // The bounds are in parent coordinates; since the view fills mBgLayout with no margins
            // they run from 0,0 to the layer size, giving a 9dp rounded rectangle that
            // clipToOutline cuts the player content to.
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom(),
                            dp2px(9));
                }
            });
            view.setClipToOutline(true);
        }
    }

    /**
     * Each entry is applied as a top-level description under this root; null or empty arrays do
     * nothing.
     */
    public void setViews(JSONArray viewsJson) {
        if (viewsJson != null) {
            int viewCnt = viewsJson.size();
            if (viewCnt > 0) {
                for (int i = 0; i < viewCnt; ++i) {
                    setView(this, viewsJson.getJSONObject(i));
                }
            }
        }
    }

    public void setView(JSONObject json) {
        setView(this, json);
    }

    /**
     * Only the first call with a given id adds a view (at "index" if given, else last); later
     * calls with that id add nothing and just reapply the layout keys to the view passed in. A
     * registered TextView, ImageView, FrameLayout or LinearLayout can later be restyled by id
     * through setView.
     */
    public void addView(String id, View view, JSONObject json) {
        if (!mViewsMap.containsKey(id)) {
            if (json!=null && json.containsKey("index")) {
                addView(view, json.getIntValue("index"));
            } else {
                addView(view);
            }
            mViewsMap.put(id, view);
        }
        setViewLayoutParams(view, json);
    }

    /**
     * An unknown id is ignored.
     */
    public void removeView(String id) {
        if (mViewsMap.containsKey(id)) {
            // The view leaves its own parent, which may be a layer inside this one, and the ids of
            // the view and of the views inside it are dropped.
            View view = mViewsMap.get(id);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Each remaining entry's parent chain is walked upward and the entry is dropped if the
            // removed view lies on it; the removed view keeps its own children, so their chains
            // still reach it. Example: layer "a" holding text "b" loses "a" on the first step and
            // "b" one step up.
            Iterator<View> views = mViewsMap.values().iterator();
            while (views.hasNext()) {
                for (View v = views.next(); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                    if (v == view) {
                        // Iterator.remove keeps the loop valid while entries leave the map;
                        // removing through the map directly here would throw
                        // ConcurrentModificationException.
                        views.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Without an "id" nothing happens. The first time an id is seen, a view of the given "type" is
     * created in parent; then whichever view holds that id is configured from the same json. Types
     * match ignoring case, and an unknown or missing type creates nothing, so the call does
     * nothing at all.
     */
    protected void setView(ViewGroup parent, JSONObject json) {
    	if (json!=null && json.containsKey("id")) {
    		String id = json.getString("id");

    		// 如果未添加View，先添加
    		if (!mViewsMap.containsKey(id)) {
    			// For an id already present, "type" and "index" are ignored, so a view cannot
    			// change kind, position or parent this way.
    			String type = json.getString("type");

    			if ("text".equalsIgnoreCase(type)) {
    				TextView textView = new TextView(getContext());
    				textView.setTag(id);

    				if (json.containsKey("index")) {
    					// Follows ViewGroup.addView: -1 appends, and an index beyond the current
    					// child count throws.
    					parent.addView(textView, json.getIntValue("index"));
    				} else {
    					// Without explicit params the parent supplies its default ones, which is
    					// why setViewLayoutParams finds FrameLayout or LinearLayout params to
    					// edit.
    					parent.addView(textView);
    				}
    				mViewsMap.put(id, textView);
    			} else if ("image".equalsIgnoreCase(type)) {
    				ImageView imageView = new ImageView(getContext());
    				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    				if (json.containsKey("index")) {
    					parent.addView(imageView, json.getIntValue("index"));
    				} else {
    					parent.addView(imageView);
    				}
    				mViewsMap.put(id, imageView);
    			} else if ("layer".equalsIgnoreCase(type)) {
    				FrameLayout layoutView = new FrameLayout(getContext());
    				layoutView.setTag(id);

    				if (json.containsKey("index")) {
    					parent.addView(layoutView, json.getIntValue("index"));
    				} else {
    					parent.addView(layoutView);
    				}
    				mViewsMap.put(id, layoutView);
    			} else if ("linearLayout".equalsIgnoreCase(type)) {
    				LinearLayout linearLayoutView = new LinearLayout(getContext());
    				linearLayoutView.setTag(id);

    				if (json.containsKey("index")) {
    					parent.addView(linearLayoutView, json.getIntValue("index"));
    				} else {
    					parent.addView(linearLayoutView);
    				}
    				mViewsMap.put(id, linearLayoutView);
    			}
    		}

    		// 设置参数
    		if (mViewsMap.containsKey(id)) {
    			View view = mViewsMap.get(id);
    			// Dispatch is by class, so a view registered through addView(String, View,
    			// JSONObject) as any other class gets no configuration here.
    			if (view instanceof TextView) {
    				setTextView((TextView)view, json);
    			} else if (view instanceof ImageView) {
    				setImageView((ImageView)view, json);
    			} else if (view instanceof FrameLayout) {
    				setFrameLayout((FrameLayout)view, json);
    			} else if (view instanceof LinearLayout) {
    				setLinearLayout((LinearLayout)view, json);
    			}
    		}
    	}
    }
    
    /**
     * Only keys present in json are applied, except gravity: every call first resets it to
     * CENTER_VERTICAL, so an update must send "gravity" again to keep a different value.
     */
    protected void setTextView(TextView view, JSONObject json) {
    	if(view!=null && json!=null) {
    		setViewLayoutParams(view, json);

    		view.setGravity(Gravity.CENTER_VERTICAL);

    		if (json.containsKey("text")) {
                // With "html" true the text is parsed as HTML markup; otherwise it is shown
                // literally.
                if(json.containsKey("html") && json.getBooleanValue("html")) {
                    view.setText(Html.fromHtml(json.getString("text")));
                } else {
                    view.setText(json.getString("text"));
                }
    		}
    		if (json.containsKey("textSize")) {
                // setTextSize(float) takes scaled pixels (sp), unlike the dp used for sizes
                // elsewhere.
                view.setTextSize(json.getFloatValue("textSize"));
    		}
    		if (json.containsKey("textColor")) {
                // Color.parseColor takes forms like "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException on anything else, which aborts the rest of this update.
                view.setTextColor(Color.parseColor(json.getString("textColor")));
    		}
    		if (json.containsKey("textStyle")) {
                view.setTypeface(convertTypeface(json.getString("textStyle")));
    		}
    		if (json.containsKey("textAlignment")) {
                view.setTextAlignment(convertTextAlignment(json.getString("textAlignment")));
    		}
    		if (json.containsKey("ellipsize")) {
                view.setEllipsize(convertTruncateAt(json.getString("ellipsize")));
    		}
    		if (json.containsKey("lines")) {
                view.setLines(json.getIntValue("lines"));
    		}
    		if (json.containsKey("minLines")) {
				view.setMinLines(json.getIntValue("minLines"));
    		}
    		if (json.containsKey("maxLines")) {
				view.setMaxLines(json.getIntValue("maxLines"));
    		}
    		if (json.containsKey("gravity")) {
				// Raw Gravity bit flags, e.g. 17 is CENTER.
				view.setGravity(json.getIntValue("gravity"));
    		}
		}
    }

    protected void setImageView(ImageView view, JSONObject json) {
    	if(view!=null && json!=null) {    		
    		setViewLayoutParams(view, json);
    		
    		if (json.containsKey("src")) {
                String src = json.getString("src");
    			// "circle" wins; "cornerRadius" in dp matters here only when circle is absent or
    			// false. The same key also rounds the background drawn by setViewLayoutParams.
    			if (json.containsKey("circle") && json.getBooleanValue("circle")) {
                    GlideImageUtil.loadCircleImage(getContext(), src, view);
    			} else {
    				if (json.containsKey("cornerRadius")) {
    	    			int cornerSize = dp2px(json.getFloatValue("cornerRadius"));
                        GlideImageUtil.loadRoundImage(getContext(), src, view, cornerSize);
    				} else {
                        GlideImageUtil.loadImage(getContext(), src, view);
    				}
    			}
    		}

            if (json.containsKey("imagePath")) {
                Bitmap bitmap = ConvertUtil.convertToBitmap(json.getString("imagePath"));
                view.setImageBitmap(bitmap);
            }

            // Tints the image; "imageAlpha" below runs 0 to 255, unlike "alpha" in
            // setViewLayoutParams, which runs 0 to 1.
            if (json.containsKey("color")) {
                view.setColorFilter(Color.parseColor(json.getString("color")));
    		}
    		if (json.containsKey("imageAlpha")) {
                view.setImageAlpha(json.getIntValue("imageAlpha"));
    		}
		}
    }
    
    /**
     * Children in "views" are created or updated inside this layer through setView, recursing to
     * any depth; because ids share one registry, an id already used anywhere stays with its
     * existing parent.
     */
    protected void setFrameLayout(FrameLayout view, JSONObject json) {
    	if(view!=null && json!=null) {
    		setViewLayoutParams(view, json);
    		
    		if (json.containsKey("views")) {
    			JSONArray viewsJson = json.getJSONArray("views");
    			if (viewsJson!=null) {
    				int viewCnt = viewsJson.size();
    				if (viewCnt>0) {
    					for(int i=0;i<viewCnt;++i) {
    						setView(view, viewsJson.getJSONObject(i));
    					}
    				}
    			}
    		}
		}
    }
    
    /**
     * "orientation" takes LinearLayout's constants (0 horizontal, 1 vertical); children are
     * handled after gravity and orientation are set.
     */
    protected void setLinearLayout(LinearLayout view, JSONObject json) {
    	if (view!=null && json!=null) {
    		setViewLayoutParams(view, json);

    		if (json.containsKey("gravity")) {
    			view.setGravity(json.getIntValue("gravity"));
    		}
    		if (json.containsKey("orientation")) {
    			view.setOrientation(json.getIntValue("orientation"));
    		}

    		if (json.containsKey("views")) {
    			JSONArray viewsJson = json.getJSONArray("views");
    			if (viewsJson!=null) {
    				int viewCnt = viewsJson.size();
    				if (viewCnt>0) {
    					for(int i=0;i<viewCnt;++i) {
    						setView(view, viewsJson.getJSONObject(i));
    					}
    				}
    			}
    		}
		}
    }
    
    /**
     * Applies keys common to all view types; sizes, margins, padding, corner radius and border
     * width are in dp and go through dp2px. Size, margins and layout gravity change only when the
     * params are FrameLayout or LinearLayout params; with any other kind they are skipped while
     * the remaining keys still apply.
     */
    protected void setViewLayoutParams(View view, JSONObject json) {
    	if (view!=null && json!=null) {
    		// 设置视图大小与边距
    		ViewGroup.LayoutParams params = view.getLayoutParams();

    		if (params instanceof FrameLayout.LayoutParams) {
    			FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) params;
    			if (json.containsKey("width")) {
    				// The integer part picks the mode: negatives pass through as platform
    				// constants (-1 MATCH_PARENT, -2 WRAP_CONTENT); otherwise the float is
    				// converted, so 100.5 at density 2.0 gives 201px.
    				int value = json.getIntValue("width");
    				frameLayoutParams.width = value >= 0 ? dp2px(json.getFloatValue("width")) : value;
    			}

    			if (json.containsKey("height")) {
    				int value = json.getIntValue("height");
    				frameLayoutParams.height = value >= 0 ? dp2px(json.getFloatValue("height")) : value;
    			}

    			if (json.containsKey("layoutGravity")) {
    				frameLayoutParams.gravity = json.getIntValue("layoutGravity");
    			}

    			if (json.containsKey("marginLeft")) {
    				frameLayoutParams.leftMargin = dp2px(json.getFloatValue("marginLeft"));
    			}
    			if (json.containsKey("marginTop")) {
    				frameLayoutParams.topMargin = dp2px(json.getFloatValue("marginTop"));
    			}
    			if (json.containsKey("marginRight")) {
    				frameLayoutParams.rightMargin = dp2px(json.getFloatValue("marginRight"));
    			}
    			if (json.containsKey("marginBottom")) {
    				frameLayoutParams.bottomMargin = dp2px(json.getFloatValue("marginBottom"));
    			}

    			// Setting the params again requests a new layout so the edits take effect.
    			view.setLayoutParams(frameLayoutParams);
    		} else if (params instanceof LinearLayout.LayoutParams) {
    			LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) params;
    			if (json.containsKey("width")) {
    				int value = json.getIntValue("width");
    				linearLayoutParams.width = value >= 0 ? dp2px(json.getFloatValue("width")) : value;
    			}

    			if (json.containsKey("height")) {
    				int value = json.getIntValue("height");
    				linearLayoutParams.height = value >= 0 ? dp2px(json.getFloatValue("height")) : value;
    			}

    			if (json.containsKey("layoutGravity")) {
    				linearLayoutParams.gravity = json.getIntValue("layoutGravity");
    			}

    			if (json.containsKey("marginLeft")) {
    				linearLayoutParams.leftMargin = dp2px(json.getFloatValue("marginLeft"));
    			}
    			if (json.containsKey("marginTop")) {
    				linearLayoutParams.topMargin = dp2px(json.getFloatValue("marginTop"));
    			}
    			if (json.containsKey("marginRight")) {
    				linearLayoutParams.rightMargin = dp2px(json.getFloatValue("marginRight"));
    			}
    			if (json.containsKey("marginBottom")) {
    				linearLayoutParams.bottomMargin = dp2px(json.getFloatValue("marginBottom"));
    			}

    			view.setLayoutParams(linearLayoutParams);
    		}

    		// 设置留白
    		view.setPadding(
    				json.containsKey("paddingLeft") ? dp2px(json.getFloatValue("paddingLeft")) : view.getPaddingLeft(),
                    json.containsKey("paddingTop") ? dp2px(json.getFloatValue("paddingTop")) : view.getPaddingTop(),
                    json.containsKey("paddingRight") ? dp2px(json.getFloatValue("paddingRight")) : view.getPaddingRight(),
                    json.containsKey("paddingBottom") ? dp2px(json.getFloatValue("paddingBottom")) : view.getPaddingBottom());

    		// 设置可见性
    		if (json.containsKey("visible")) {
    			// false gives INVISIBLE, which keeps the view's space in the layout.
    			view.setVisibility(json.getBooleanValue("visible")?View.VISIBLE:View.INVISIBLE);
    		}

            // 设置透明度（0~1）
            if (json.containsKey("alpha")) {
                view.setAlpha(json.getFloatValue("alpha"));
            }

    		// 设置背景
    		if (json.containsKey("backgroundColor")) {
    			// The background is rebuilt only when backgroundColor is present; corner radius
    			// and border do nothing without it, and the border needs both borderColor and
    			// borderWidth. A fresh drawable replaces the earlier one, so keys left out of an
    			// update lose their earlier effect.
    			GradientDrawable bg = new GradientDrawable();

    			if (json.containsKey("cornerRadius")) {
    				bg.setCornerRadius(dp2px(json.getFloatValue("cornerRadius")));
    			}
    			if (json.containsKey("borderColor") && json.containsKey("borderWidth")) {
    				bg.setStroke(dp2px(json.getFloatValue("borderWidth")), Color.parseColor(json.getString("borderColor")));
    			}
    			bg.setColor(Color.parseColor(json.getString("backgroundColor")));
    			view.setBackground(bg);
    		}

    		// 设置旋转
    		if (json.containsKey("rotation")) {
                view.setRotation(json.getFloatValue("rotation"));
    		}
    		if (json.containsKey("rotationX")) {
                view.setRotationX(json.getFloatValue("rotationX"));
    		}
    		if (json.containsKey("rotationY")) {
                view.setRotationY(json.getFloatValue("rotationY"));
    		}
    		
    		// 设置Z轴坐标
    		if (json.containsKey("z")) {
                // Views with a higher Z draw over their siblings regardless of child order.
                view.setZ(json.getFloatValue("z"));
    		}

    		// 设置可点击性
    		if (json.containsKey("clickable")) {
                view.setClickable(json.getBooleanValue("clickable"));
    		}
    		if (json.containsKey("longClickable")) {
                view.setLongClickable(json.getBooleanValue("longClickable"));
    		}
		}
    }
    
    /**
     * Truncates toward zero: 9dp at density 2.0 is 18px, and 1.5dp at 0.75 becomes 1px; negative
     * dp gives negative px.
     */
    protected int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getContext().getResources().getDisplayMetrics());
    }
    
    /**
     * Null or any unrecognised name falls back to normal; "bold_italic" needs the underscore.
     */
    protected Typeface convertTypeface(String type){
    	if ("bold".equalsIgnoreCase(type)) {
            return Typeface.defaultFromStyle(Typeface.BOLD);
    	} else if ("italic".equalsIgnoreCase(type)) {
            return Typeface.defaultFromStyle(Typeface.ITALIC);
    	} else if("bold_italic".equalsIgnoreCase(type)) {
            return Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
    	} else {
            return Typeface.defaultFromStyle(Typeface.NORMAL);
    	}
    }
    
    /**
     * Only "center" and "right" are recognised; "right" maps to TEXT_END, which is the right edge
     * only for left-to-right text. Anything else, including "left" and null, gives TEXT_START.
     */
    protected int convertTextAlignment(String type){
    	if("center".equalsIgnoreCase(type)) {
			return View.TEXT_ALIGNMENT_CENTER;
    	} else if("right".equalsIgnoreCase(type)) {
			return View.TEXT_ALIGNMENT_TEXT_END;
    	} else {
			return View.TEXT_ALIGNMENT_TEXT_START;
    	}
    }
    
    /**
     * Unrecognised names and null give END.
     */
    protected TextUtils.TruncateAt convertTruncateAt(String type){
    	if("start".equalsIgnoreCase(type)) {
			return TextUtils.TruncateAt.START;
    	} else if("middle".equalsIgnoreCase(type)) {
			return TextUtils.TruncateAt.MIDDLE;
    	} else if("marquee".equalsIgnoreCase(type)) {
			return TextUtils.TruncateAt.MARQUEE;
    	} else {
			return TextUtils.TruncateAt.END;
    	}
    }

    /**
     * Set once in the constructor and never replaced, so it is non-null for the life of this view.
     */
    public FloatWindowControlView getControlView() {
        return mControlView;
    }
}
