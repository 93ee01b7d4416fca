/*
 * Renders one mantra as a list row and handles that row's actions. createInstance inflates the row
 * layout and connects its buttons to this object. setMantraCategoryList must be called before
 * updateView, which copies the mantra's fields into the views and then sets what is visible from
 * the current display level. Tapping the name switches that level, and the play buttons go through
 * the hosting MantraActivity, whose player calls onPlaySoundStart and onPlaySoundStop to swap the
 * play icon. The more-actions popup offers looped playback, saving the sound to public storage,
 * and sharing the text.
 */
package com.galvavex.app.mantra;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import mantra.Mantra;
import mantra.MantraCategoryList;

public class MantraListViewItem extends LinearLayout implements 
	View.OnClickListener, Html.ImageGetter, 
	MediaPlayerHost.PlaySoundNotification,
	View.OnLongClickListener
{
	static final String TAG = "MantraListViewItem";
	
	/**
	 * Display levels, compared by order: at TYPE_LINE1 only the name row shows, TYPE_LINE2 adds
	 * the mantra text, and TYPE_LINE3 also adds the description block; TYPE_LINE_NONE hides both.
	 */
	public static int TYPE_LINE_NONE = -1;
	public static int TYPE_LINE1 = 0;
	public static int TYPE_LINE2 = 1;
	public static int TYPE_LINE3 = 2;
	public static int TYPE_LINE_MAX = 2;
	
	/**
	 * Read by updateCommonUseButtonState and the add/remove handlers without a null check, so it
	 * must be set before updateView runs.
	 */
	protected MantraCategoryList mMantraCategoryList = null;
	
	protected Mantra mCurrentMantra = null;
	protected int mCurrentType = TYPE_LINE_NONE;
	
	protected Button mPlaySoundBtn = null;
	protected Button mPlayVideoBtn = null;
	protected Button mAddToCommonUseBtn = null;
	protected Button mRemoveFromCommonUseBtn = null;
	protected Button mMoreActionBtn = null;
	/**
	 * Popup buttons; both stay null until the more-actions popup is first built.
	 */
	protected View mSaveMantra = null;
	protected View mPlayInfinite = null;
	protected TextView mMantraNameTextView = null;
	protected TextView mMantraTextView = null;
	protected View mMantraDescriptionLayout = null;
	protected TextView mMantraDescriptionTextView = null;
	protected ImageView mMantraImageView = null;
	protected TextView mMantraImageViewDescription = null;
	
	/**
	 * Copied from the mantra in updateView; playMantra and the video button read these fields
	 * rather than the mantra.
	 */
	protected String mSoundAsset = "";
	protected String mVideoLink = "";
	
	/**
	 * False when the mantra text is empty, which keeps its text view hidden even at TYPE_LINE2 or
	 * higher.
	 */
	protected Boolean mHasMantra = true;
	
	/**
	 * Built on the first more-actions tap and reused on every later tap.
	 */
	protected PopupWindow mPopupWindow = null;

	public MantraListViewItem(Context context) {
		super(context);
	}

	public MantraListViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The layout's root element must be this class for the cast to work. The context must also be
	 * the MantraActivity, because playMantra casts it to that type.
	 */
	public static MantraListViewItem createInstance(Context context) {
		LayoutInflater li = (
				LayoutInflater)context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		MantraListViewItem v = (MantraListViewItem)
				li.inflate(R.layout.mantra_list_item, null);
		
		v.init();
		
		return v;
	}
	
	/**
	 * Runs once, from createInstance. Each view looked up here must exist in the layout, because
	 * each result is used without a null check. The name text view gets a click listener so that
	 * tapping it changes the display level.
	 */
	private void init() {
		mPlaySoundBtn = (Button)findViewById(R.id.id_play_sound_button);
		mPlaySoundBtn.setOnClickListener(this);
		mPlaySoundBtn.setOnLongClickListener(this);
		mPlayVideoBtn = (Button)findViewById(R.id.id_play_video_button);
		mPlayVideoBtn.setOnClickListener(this);
		mAddToCommonUseBtn = (Button)findViewById(R.id.id_add_to_common_button);
		mAddToCommonUseBtn.setOnClickListener(this);
		mRemoveFromCommonUseBtn = (Button)findViewById(R.id.id_remove_from_common_button);
		mRemoveFromCommonUseBtn.setOnClickListener(this);
		mMoreActionBtn = (Button)findViewById(R.id.id_more_actions);
		mMoreActionBtn.setOnClickListener(this);
		
		mMantraNameTextView = (TextView)findViewById(R.id.id_mantra_name_textView);
		mMantraNameTextView.setOnClickListener(this);
		mMantraTextView = (TextView)findViewById(R.id.id_mantra_textView);
		
		mMantraDescriptionLayout = findViewById(R.id.id_mantra_description_layout);
		mMantraDescriptionTextView =
			(TextView)findViewById(R.id.id_mantra_description_textview);
		mMantraImageView = (ImageView)findViewById(R.id.id_mantra_description_imageview);
		mMantraImageViewDescription =
			(TextView)findViewById(R.id.id_mantra_description_imageview_description);
	}
	
	public void setMantraCategoryList(MantraCategoryList mantraCategoryList) {
		mMantraCategoryList = mantraCategoryList;
	}
	
	public void updateView(Mantra mantra, int type) {
		// A null mantra leaves the row showing whatever it showed before.
		if(mantra == null) {
			Log.d("TAG", "mantra == null");
			return;
		}
		
		mCurrentType = type;
		mCurrentMantra = mantra;
		
		mSoundAsset = mantra.mSoundAsset;
		// With no sound asset, the row keeps its new type and mantra, but none of the views are
		// updated.
		if(mSoundAsset == null) {
			Log.d("TAG", "mSoundAsset == null");
			return;
		}
		// INVISIBLE rather than GONE keeps the button's space, so rows with and without sound line
		// up.
		if(mantra.mSoundAsset.isEmpty()) {
			mPlaySoundBtn.setVisibility(View.INVISIBLE);
		}
		else {
			mPlaySoundBtn.setVisibility(View.VISIBLE);
		}
		
		// Unlike the sound asset, the video link, name, mantra and description are used without a
		// null check.
		mVideoLink = mantra.mVideoLink;
		if(mantra.mVideoLink.isEmpty()) {
			mPlayVideoBtn.setVisibility(View.INVISIBLE);
		}
		else {
			mPlayVideoBtn.setVisibility(View.VISIBLE);
		}
		
		mMantraNameTextView.setText(mantra.mName);
		
		mHasMantra = !mantra.mMantra.isEmpty();
		
		// Passing this as the image getter sends each img tag in the HTML to getDrawable.
		Spanned html = Html.fromHtml(mantra.mMantra, this, null);
		mMantraTextView.setText(html);
		
		html = Html.fromHtml(mantra.mDescription, this, null);
		mMantraDescriptionTextView.setText(html);
		// With no image, the view keeps any earlier drawable; updateDescriptionLayout hides it in
		// that case.
		if(mantra.mImage != null && !mantra.mImage.isEmpty()) {
			Drawable d = ImageMapHost.getImage(mantra.mImage, getContext());
			mMantraImageView.setImageDrawable(d);
		}
		mMantraImageViewDescription.setText(mantra.mImageDescription);
		
		// Visibility is applied last because both layout methods read the type, the mantra and
		// mHasMantra set above.
		updateMantraTextLayout();
		updateDescriptionLayout();
		updateCommonUseButtonState();
	}
	
	/**
	 * Exactly one of the two buttons shows; GONE takes the hidden one out of the layout.
	 */
	protected void updateCommonUseButtonState() {
		if(mMantraCategoryList.isInCommonUse(mCurrentMantra.mName)) {
			mAddToCommonUseBtn.setVisibility(View.GONE);
			mRemoveFromCommonUseBtn.setVisibility(View.VISIBLE);
		}
		else {
			mAddToCommonUseBtn.setVisibility(View.VISIBLE);
			mRemoveFromCommonUseBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds plain text from the name, mantra, description and video link, putting a blank line
	 * before each non-empty part; for example, name A with mantra Om gives "A\n\nOm".
	 */
	protected void shareMantra() {
		String d = mCurrentMantra.mName;
		if(!mCurrentMantra.mMantra.isEmpty()) {
			d += "\n\n";
			d += mCurrentMantra.mMantra;
		}
		if(!mCurrentMantra.mDescription.isEmpty()) {
			d += "\n\n";
			d += mCurrentMantra.mDescription;
			// Bold, underline and line-break tags become newlines, and paragraph and small tags
			// are dropped; these replacements run over all the text built so far, mantra included.
			d = d.replace("<b>", "\n");
			d = d.replace("</b>", "\n");
			d = d.replace("<u>", "\n");
			d = d.replace("</u>", "\n");
			d = d.replace("<br/>", "\n");
			d = d.replace("<p>", "");
			d = d.replace("</p>", "");
			d = d.replace("<small>", "");
			d = d.replace("</small>", "");
		}
		if(!mCurrentMantra.mVideoLink.isEmpty()) {
			d += "\n\n";
			d += mCurrentMantra.mVideoLink;
		}
		// Runs again so tags in the mantra text are stripped even when the description is empty;
		// for example, "Om<br/>Mani" becomes "Om\nMani".
		d = d.replace("<br/>", "\n");
		d = d.replace("<p>", "");
		d = d.replace("</p>", "");
		
		// The clipboard copy is made only on API 11 and up, where ClipData exists; the share
		// chooser opens on every version.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) 
				getContext().getSystemService(Context.CLIPBOARD_SERVICE); 
			
			ClipData clip = ClipData.newPlainText(
					getContext().getString(R.string.share_mantra), d);
			clipboard.setPrimaryClip(clip);
		}
		
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");

		i.putExtra(Intent.EXTRA_TEXT, d);
		Intent send = Intent.createChooser(i, 
				getContext().getString(R.string.share_mantra));
		// Does nothing while SendIntentUtil has no activity set.
		SendIntentUtil.sendIntent(send);
	}

	/**
	 * A long press on the play button starts looped playback; returning true consumes the press so
	 * the ordinary click does not also fire.
	 */
	@Override
	public boolean onLongClick(View v) {
		boolean isHandled = false;
		if(v.getId() == R.id.id_play_sound_button) {
			playMantra(true);
			isHandled = true;
		}
		return isHandled;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A second non-looping request while this row is still registered with the player stops
		// the sound instead of restarting it.
		if(id == R.id.id_play_sound_button) {
			playMantra(false);
		}
		else if(id == R.id.id_play_video_button) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(mVideoLink));
			StartActivityHost.startActivity(i);
		}
		else if(id == R.id.id_mantra_name_textView) {
			updateType();
		}
		else if(id == R.id.id_add_to_common_button) {
			// The toast shows only when the list reports a change, but the buttons are refreshed
			// either way so they match the list.
			if(mMantraCategoryList.addToCommonUse(mCurrentMantra.mName)) {
				String d = mCurrentMantra.mName; 
				d += getContext().getString(R.string.add_to_common_use);
				
				Toast.makeText(getContext(), d, 
						Toast.LENGTH_SHORT).show();
			}
			updateCommonUseButtonState();
		}
		else if(id == R.id.id_remove_from_common_button) {
			if(mMantraCategoryList.removeFromCommonUse(mCurrentMantra.mName)) {
				String d = mCurrentMantra.mName; 
				d += getContext().getString(R.string.remove_from_common_use);
				
				Toast.makeText(getContext(), d, 
						Toast.LENGTH_SHORT).show();
			}
			updateCommonUseButtonState();
		}
		else if(id == R.id.id_more_actions) {
			int width = 0;
			int height = 0;
			// Width and height are computed only on this first pass; later taps reuse the already
			// sized window.
			if(mPopupWindow == null) {
				LayoutInflater layoutInflater = (LayoutInflater) 
				getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
				View v2 = layoutInflater.inflate(R.layout.more_action, null);  
				
				// Measures the content with an upper bound of 1000 pixels in both directions, and
				// the window takes the measured size.
				int wSpec = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST);
				v2.measure(wSpec, wSpec);
				
				width = v2.getMeasuredWidth();
				height = v2.getMeasuredHeight();
				
				mPlayInfinite = v2.findViewById(R.id.btn_play_infinite);
				mPlayInfinite.setOnClickListener(this);
				
				mSaveMantra = v2.findViewById(R.id.btn_save_mantra);
				mSaveMantra.setOnClickListener(this);
				
				View btn = v2.findViewById(R.id.btn_share_mantra);
				btn.setOnClickListener(this);
				
				mPopupWindow = new PopupWindow(v2,
						width,
						height);
				mPopupWindow.setOutsideTouchable(true);
				mPopupWindow.setFocusable(true);
				// A background drawable is what lets a touch outside dismiss the popup on older
				// Android versions.
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			}
			// Checked on every show, because the row may hold a different mantra than when the
			// popup was built.
			if(mCurrentMantra.mSoundAsset == null || 
					mCurrentMantra.mSoundAsset.isEmpty()) {
				mPlayInfinite.setEnabled(false);
				mSaveMantra.setEnabled(false);
			}
			else {
				mPlayInfinite.setEnabled(true);
				mSaveMantra.setEnabled(true);
			}

			mPopupWindow.showAsDropDown(v);
		}
		else if(id == R.id.btn_share_mantra) {
			// Each popup action closes the popup after it runs.
			shareMantra();
			mPopupWindow.dismiss();
		}
		else if(id == R.id.btn_save_mantra) {
			saveMantra();
			mPopupWindow.dismiss();
		}
		else if(id == R.id.btn_play_infinite) {
			playMantra(true);
			mPopupWindow.dismiss();
		}
	}
	
	/**
	 * Switches between the compact and full views. LINE_NONE (-1), LINE1 (0) or LINE2 (1) becomes
	 * LINE3 (2), and LINE3 goes back to LINE1, so LINE2 can only come from updateView.
	 */
	private void updateType() {
		if(mCurrentType <= TYPE_LINE2) {
			mCurrentType = TYPE_LINE3;
		}
		else {
			mCurrentType = TYPE_LINE1;
		}
		updateMantraTextLayout();
		updateDescriptionLayout();
	}
	
	protected void updateMantraTextLayout() {
		if(mCurrentType >= TYPE_LINE2 && mHasMantra) {
			mMantraTextView.setVisibility(View.VISIBLE);
		}
		else {
			mMantraTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Below TYPE_LINE3 the whole block is hidden. Otherwise each part shows only when it has
	 * content, and the block itself is made visible last.
	 */
	protected void updateDescriptionLayout() {
		if(mCurrentType < TYPE_LINE3) {
			mMantraDescriptionLayout.setVisibility(View.GONE);
		}
		else {
			if(mCurrentMantra.mDescription.isEmpty()) {
				mMantraDescriptionTextView.setVisibility(View.GONE);
			}
			else {
				mMantraDescriptionTextView.setVisibility(View.VISIBLE);
			}
			if(mCurrentMantra.mImage == null || mCurrentMantra.mImage.isEmpty()) {
				mMantraImageView.setVisibility(View.GONE);
			}
			else {
				mMantraImageView.setVisibility(View.VISIBLE);
			}
			if(mCurrentMantra.mImageDescription.isEmpty()) {
				mMantraImageViewDescription.setVisibility(View.GONE);
			}
			else {
				mMantraImageViewDescription.setVisibility(View.VISIBLE);
			}
			mMantraDescriptionLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Supplies images to Html.fromHtml for both the mantra and the description text. Each image is
	 * a square the size of the mantra text; for example, 42-pixel text gives a 42 by 42 image. A
	 * null image is returned unchanged.
	 */
	@Override
	public Drawable getDrawable(String source) {
		Drawable d = ImageMapHost.getImage(source, getContext());
		if(d != null)
			d.setBounds(0, 0, (int)mMantraTextView.getTextSize(), (int)mMantraTextView.getTextSize());
		
		return d;
	}

	@Override
	public void onPlaySoundStart() {
		mPlaySoundBtn.setBackgroundResource(R.drawable.ic_action_stop);
	}

	@Override
	public void onPlaySoundStop() {
		mPlaySoundBtn.setBackgroundResource(R.drawable.ic_action_play);
	}

	/**
	 * Asks the hosting activity to play this row's sound and registers this row for start and stop
	 * callbacks; infinite asks for looped playback.
	 */
	protected void playMantra(boolean infinite) {
		MantraActivity activity = (MantraActivity)getContext();
		activity.playSoundFromAsset(mCurrentMantra.mName, 
				mSoundAsset, this, infinite);
	}

	/**
	 * Copies the sound asset to the public Music folder, under a folder named after the app, as
	 * the mantra name plus .mp3, replacing any file of that name. If the folder is missing and
	 * cannot be created, it returns without a message.
	 */
	protected void saveMantra() {
		String appName = getContext().getString(R.string.app_name);
		File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), appName);
		if (!directory.exists() && !directory.mkdirs()){
			return;
		}
		
		AssetManager am = getContext().getAssets();
		try {
            String fname = directory.getAbsolutePath() + File.separator + 
            	mCurrentMantra.mName + ".mp3";
            File outFile = new File(fname);

            // Both streams are closed whether the copy succeeds or fails.
            try (InputStream in = am.open(mCurrentMantra.mSoundAsset);
                 FileOutputStream out = new FileOutputStream(outFile)) {
                // Copies in 2 KB chunks until read returns no more bytes.
                byte[] buffer = new byte[2*1024];
                int read;
                while((read = in.read(buffer)) > 0){
                    out.write(buffer, 0, read);
                }
            }
            
            // The success toast appears only after the copy finishes; any exception skips it, and
            // the stack trace is printed instead.
            String d = getContext().getString(
            		R.string.save_mantra_succeeded);
            d += outFile.getAbsolutePath();
            
            Toast.makeText(getContext(), d, Toast.LENGTH_LONG).show();
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Offers the same three actions as the popup, for use with a PopupMenu, which needs API 11;
	 * unknown items return false so other handlers can take them.
	 */
	@TargetApi(11)
	protected class MenuItemClickListener 
	implements PopupMenu.OnMenuItemClickListener {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			
			boolean isHandled = true;
			int id = item.getItemId();
			if(id == R.id.action_pay_infinite) {
				playMantra(true);
			}
			else if(id == R.id.action_save_mantra) {
				saveMantra();
			}
			else if(id == R.id.action_share_mantra) {
				shareMantra();
			}
			else {
				isHandled = false;
			}
			return isHandled;
		}
	}
}
