/*
 * Hosts one GLMediaView bound to a camera id and stacks optional overlays over it: a
 * caller-supplied draw view, an inflated record layout, a clickable full-screen icon and a
 * progress spinner. Callers build it with the cid, set flags, resources and listeners, then call
 * init(), which adds the overlays and wires the GL view's callbacks. Each render-position report
 * posts a runnable that sizes the draw view to the displayed picture and pins the icon and record
 * layout to its bottom-right corner. stopLink detaches every child and drops the GL view.
 */
package com.taltavik.rvs.viewer.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.taltavik.rvs.viewer.ui.AbstractMediaView.LinkCameraError;
import com.taltavik.rvs.viewer.ui.GLMediaView.LinkCameraStatusListener;
import com.taltavik.rvs.viewer.ui.GLMediaView.RenderPostionCallBack;

public class GLMediaViewContainer extends FrameLayout {

	private View mDrawView;
	private static final int DEFAULT_CAMERA_INDEX = 0;

	private LayoutInflater mInflater;

	private Handler mHandler = new Handler();

	private Context mContext;

	private Long mCid;

	private GLMediaView mGLMediaView;

	/**
	 * -1 means no resource, so init() neither sets an icon image nor inflates a record layout.
	 */
	private int mRes = -1;
	private int mLayoutRes = -1;

	private ImageView mFullImageView;

	private RelativeLayout mRecordText;

	private ProgressBar mProgressBar;

	private boolean mUserProgress = false;

	private boolean mDisableFullImage = false;
	
	private boolean showDrawView = false;

	private RenderPostionCallBack mRenderPostionCallBack;

	private LinkCameraStatusListener mLinkCameraStatusListener;

	/**
	 * Leaves mContext, mCid and mGLMediaView unset, so only the cid constructor creates the GL
	 * view that init() uses.
	 */
	public GLMediaViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GLMediaViewContainer(Context context, Long cid) {
		super(context);
		mContext = context;
		mCid = cid;

		mGLMediaView = new GLMediaView(mContext);
		this.addView(mGLMediaView);
		// addView without params attaches generated default params, which are then edited in place
		// to wrap content and center the GL view.
		LayoutParams lp = (LayoutParams) mGLMediaView.getLayoutParams();
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
	}

	/**
	 * This flag, disableFullImage and showDrawView are read only in init(), so they must be called
	 * before it.
	 */
	public void useProgress() {
		mUserProgress = true;
	}

	public void disableFullImage() {
		mDisableFullImage = true;
	}
	
	public void showDrawView(){
		this.showDrawView = true;
	}
	
	public View getDrawView(){
		if(mDrawView != null){
			return mDrawView;
		}
		return null;
	}
	
	public void setDrawView(View drawView){
		this.mDrawView = drawView;
	}

	/**
	 * The order of addView calls sets stacking: draw view, then record layout, then icon, with the
	 * spinner on top.
	 */
	public void init() {
		mInflater = LayoutInflater.from(mContext);
		if(mDrawView != null){
			if(showDrawView){
				mDrawView.setVisibility(View.VISIBLE);
			}
			else{
				mDrawView.setVisibility(View.GONE);
			}
			addView(mDrawView);
		}
		if (mLayoutRes != -1) {
			// Inflating against this without attaching yields FrameLayout params, which the cast
			// in the render runnable relies on; the layout's root must be a RelativeLayout.
			mRecordText = (RelativeLayout) mInflater.inflate(mLayoutRes, this,
					false);
			addView(mRecordText);
		}

		if (!mDisableFullImage) {
			mFullImageView = new ImageView(mContext);
			mFullImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// mIFullCall must be set through setIFullCall before the icon can be clicked.
					mIFullCall.onFullImage();
				}
			});

			if (mRes != -1) {
				mFullImageView.setImageResource(mRes);
			}

			// The icon stays hidden until the first render-position report decides its visibility.
			mFullImageView.setVisibility(View.GONE);
			addView(mFullImageView);
		}
		if (mUserProgress) {
			mProgressBar = new ProgressBar(getContext());
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			mProgressBar.setVisibility(View.VISIBLE);
			addView(mProgressBar, lp);
		}

		// 绑定哪个摄影机
		mGLMediaView.bindCid(mCid, DEFAULT_CAMERA_INDEX);
		mGLMediaView
				.setOnLinkCameraStatusListener(new LinkCameraStatusListener() {

					@Override
					public void startToLink() {
						mLinkCameraStatusListener.startToLink();
					}

					@Override
					public void linkSucces() {
						mLinkCameraStatusListener.linkSucces();
					}

					@Override
					public void linkFailed(LinkCameraError lcError) {
						// Whatever error arrives, the outer listener receives TRIAL_TIME_OUT.
						mLinkCameraStatusListener
								.linkFailed(LinkCameraError.TRIAL_TIME_OUT);
					}
				});
		mGLMediaView.setRenderPostionCallBack(new RenderPostionCallBack() {

			@Override
			public void setRenderPos(final int gl_w, final int gl_h,
					final int display_w, final int display_h) {
				// Posting to the Handler, created with this view, runs the layout changes on that
				// thread's looper rather than the caller's thread.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// stopLink nulls the GL view, so a runnable queued before it returns
						// without touching views.
						if (mGLMediaView == null) {
							return;
						}

						// Example: container 1080x1920, display 1080x608 gives
						// top=(1920-608)/2=656, dis_h=608, left=0, dis_w=1080; a side larger than
						// the container is clamped to it with zero offset.
						int top = 0, left = 0, dis_h = 0, dis_w = 0;

						if (getHeight() <= display_h) {
							dis_h = getHeight();
						} else {
							top = (getHeight() - display_h) / 2;
							dis_h = display_h;
						}

						if (getWidth() <= display_w) {
							dis_w = getWidth();
						} else {
							left = (getWidth() - display_w) / 2;
							dis_w = display_w;
						}

						Log.i("RenderPos", "gl_h:" + gl_h + "---display_h:"
								+ display_h + "---GLMediaViewContainer:"
								+ getHeight());
						if (mFullImageView != null) {
							LayoutParams fullImageLp = (LayoutParams) mFullImageView
									.getLayoutParams();
							fullImageLp.width = LayoutParams.WRAP_CONTENT;
							fullImageLp.height = LayoutParams.WRAP_CONTENT;
							fullImageLp.gravity = (Gravity.BOTTOM | Gravity.RIGHT);
							fullImageLp.rightMargin = 5;
							// Because the picture is centered, the bottom gap equals top, so these
							// margins keep the icon 5px inside the picture's bottom-right corner.
							fullImageLp.bottomMargin = top;
							fullImageLp.rightMargin = left + 5;

							if (mRecordText != null) {
								LayoutParams recordLp = (LayoutParams) mRecordText
										.getLayoutParams();
								recordLp.bottomMargin = top;
								recordLp.rightMargin = left;
								mRecordText.setLayoutParams(recordLp);
							}

							mFullImageView.setLayoutParams(fullImageLp);
							int ori = mContext.getResources()
									.getConfiguration().orientation;
							// INVISIBLE in landscape hides the icon but keeps its layout space,
							// unlike GONE.
							if (ori == Configuration.ORIENTATION_PORTRAIT) {
								mFullImageView.setVisibility(View.VISIBLE);
							} else {
								mFullImageView.setVisibility(View.INVISIBLE);
							}
						}

						// The draw view is sized and centered to match the displayed picture so
						// its drawing lines up with the video.
						if(mDrawView != null){
							LayoutParams lp_gl = (LayoutParams) mGLMediaView.getLayoutParams();
							
							LayoutParams lp_draw = (LayoutParams) mDrawView.getLayoutParams();
							lp_draw.gravity = Gravity.CENTER;
							lp_draw.width = dis_w;
							lp_draw.height = dis_h;
							mDrawView.setLayoutParams(lp_draw);
						}

						// The spinner is hidden on the first position report, i.e. once the video
						// has a display size.
						if (mProgressBar != null
								&& mProgressBar.isShown()) {
							mProgressBar.setVisibility(View.GONE);
						}
					}
				});
			}

			@Override
			public void onTapup() {
				if (mRenderPostionCallBack != null) {
					mRenderPostionCallBack.onTapup();
				}
			}
		});
	}

	/**
	 * removeAllViews also detaches all overlays; afterwards getGLMedia returns null.
	 */
	public void stopLink() {

		if (mFullImageView != null) {
			mFullImageView.setVisibility(View.GONE);
		}

		if (mGLMediaView != null) {
			removeView(mGLMediaView);
			mGLMediaView = null;
		}

		removeAllViews();
	}

	public GLMediaView getGLMedia() {
		return mGLMediaView;
	}

	/**
	 * mRecordText exists only if setRecordTextRes was called before init().
	 */
	public void setRecordImgGone() {
		mRecordText.setVisibility(View.GONE);
	}

	public void setRecordImgVis() {
		mRecordText.setVisibility(View.VISIBLE);
	}

	/**
	 * mFullImageView exists only if disableFullImage was not called before init().
	 */
	public void setFullImgGone() {
		mFullImageView.setVisibility(View.GONE);
	}

	public void setFullImgVis() {
		mFullImageView.setVisibility(View.VISIBLE);
	}

	public void setFullImgRes(int resource) {
		mRes = resource;
	}

	public void setRecordTextRes(int resource) {
		mLayoutRes = resource;
	}

	public void setOnLinkCameraStatusListener(LinkCameraStatusListener listener) {
		mLinkCameraStatusListener = listener;
	}

	public void setRenderPostionCallBack(RenderPostionCallBack callback) {
		mRenderPostionCallBack = callback;
	}

	/**
	 * 全屏image点击监听器
	 */
	protected IFullImageCall mIFullCall;

	public interface IFullImageCall {
		void onFullImage();
	}

	public void setIFullCall(IFullImageCall iFullCall) {
		mIFullCall = iFullCall;
	}
}
