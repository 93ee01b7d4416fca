/*
 * Shows a list of mantras that the user narrows either with a category spinner or with a search
 * box. Both paths rewrite the current name list inside one shared MantraCategoryList and then
 * refresh the adapter that reads from it. Saved state (last category, last search text, common-use
 * list, row type) is read from Preferences on create, updated in memory as the user acts, and
 * written in onPause. PlayMantraService is bound in onCreate and unbound in onDestroy, and
 * playback calls reach it only while the binder is connected. A popup menu offers help, email and
 * app sharing.
 */
package com.galvavex.app.mantra;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.List;

import mantra.MantraCategory;
import mantra.MantraCategoryList;

public class MantraActivity extends Activity
  implements StartActivityHost.StartActivityHostInterface, View.OnClickListener, AdapterView.OnItemSelectedListener, MantraCategoryList.OnCommonUseListChanged{

  /**
   * One list object is shared with the adapter: spinner selection, search and common-use edits all
   * change it, and the adapter reads rows from it by position.
   */
  protected MantraCategoryList mMantraCategoryList = null;

  protected ListView mMantraListView = null;
  protected MantraListViewAdapter mAdapter = null;
  protected Spinner mCategorySpinner = null;
  protected EditText mSearchEditText = null;

  protected View mCategoryLayout = null;
  protected View mSearchLayout = null;
  protected TextView mMantraCategoryDescription = null;

  protected Button mMoreButton = null;

  /**
   * Null until onServiceConnected runs and again after onServiceDisconnected, so every use checks
   * it first.
   */
  protected PlayMantraService mPlayMantraService = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
    // These static hooks let other classes reach the activity; each new instance overwrites them,
    // so they point at the latest one.
    SendIntentUtil.gActivity = this;
    setContentView(R.layout.activity_mantra);

    StartActivityHost.mInterface = this;
    // Preferences must be loaded before the list parses gCommonUse, the adapter reads
    // gListItemType and the spinner looks up gLastCategory.
    Preferences.init(this);
    Preferences.load(this);

    mMantraCategoryList = MantraCategoryList.createFromAsset(this);

    // Restores the common-use entries that onPause stored in Preferences.gCommonUse.
    mMantraCategoryList.parsePreferenceCommonUse(Preferences.gCommonUse);
    mMantraCategoryList.setOnCommonUseListChangedListener(this);

    findViewById(R.id.id_type_setting_button).setOnClickListener(this);
    findViewById(R.id.id_go_search_button).setOnClickListener(this);
    findViewById(R.id.id_cancel_search_button).setOnClickListener(this);


    mMoreButton = (Button)findViewById(R.id.id_go_more_button);
    mMoreButton.setOnClickListener(this);

    mMantraCategoryDescription = (TextView)findViewById(R.id.id_category_description);
    mSearchEditText = (EditText)findViewById(R.id.id_search_edittext);
    mSearchEditText.addTextChangedListener(new SearchTextChangeListener());

    mMantraListView = (ListView)findViewById(R.id.id_mantra_listView);
    mCategoryLayout = findViewById(R.id.id_category_spinner_layout);
    mSearchLayout = findViewById(R.id.id_search_layout);

    // The adapter must exist before initCategorySpinner, because the spinner's selection callback
    // reattaches mAdapter to the list view.
    mAdapter = new MantraListViewAdapter(this, mMantraCategoryList);
    mMantraListView.setAdapter(mAdapter);
    initCategorySpinner();


    Intent intent = new Intent(this, PlayMantraService.class);
    // Binding completes asynchronously, so mPlayMantraService stays null until mConnection is
    // called back.
    bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

  }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The binding is released even when the service never connected or has disconnected.
        this.unbindService(mConnection);
    }

  @Override
  protected void onStart() {
    super.onStart();
    Mint.startSession(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    Mint.closeSession(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    if(mPlayMantraService != null) {
        mPlayMantraService.stopPlayMantra();
    }
    Preferences.gCommonUse = mMantraCategoryList.getPreferenceCommonUse();
    Preferences.save();
  }

  /**
   * Fills the spinner with the category names and selects the one saved last time; if that name is
   * not among them, getPosition yields -1.
   */
  protected void initCategorySpinner(){
    List<String> categories = mMantraCategoryList.getCategoryList();
    mCategorySpinner = (Spinner)findViewById(R.id.id_category_spinner);
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.category_spinner_text_view ,new ArrayList<String>());

    for(String category: categories){
      adapter.add(category);
    }

    mCategorySpinner.setAdapter(adapter);
    int index = adapter.getPosition(Preferences.gLastCategory);
    mCategorySpinner.setSelection(index);
    // Set after setSelection, so the initial selection is reported to onItemSelected once the
    // spinner lays out, which loads that category's list.
    mCategorySpinner.setOnItemSelectedListener(this);
  }


  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
  }

  @Override
  public void startActivityFromIntent(Intent intent) {
    startActivity(intent);
  }

@Override
public void onClick(View v) {
    int buttonID = v.getId();
    if(buttonID == R.id.id_type_setting_button){
      // Switches every row to the next item layout; the adapter persists the choice.
      mAdapter.nextType();
      mMantraListView.requestLayout();
    }else if(buttonID == R.id.id_go_search_button){
      showSearchLayout(true);
    }else if(buttonID == R.id.id_cancel_search_button){
      closeSearchLayout();
    }else if(buttonID == R.id.id_go_more_button){
      showMore(mMoreButton);
    }
  }

  protected void showSearchLayout(boolean show){
      // Swaps the category bar for the search bar. The keyboard is shown 50 ms later, after focus
      // is requested. The last search text is restored then; setText fires the TextWatcher, which
      // reruns the search on that text. Meanwhile the name list is reset with an empty name and
      // redrawn.
      if(show){
          mSearchLayout.setVisibility(View.VISIBLE);
          mCategoryLayout.setVisibility(View.GONE);
          mSearchEditText.requestFocus();
          mSearchEditText.postDelayed(new Runnable() {
              @Override
              public void run() {
                  InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                  imm.showSoftInput(mSearchEditText, 0);
                  mSearchEditText.setText(Preferences.gLastSearchText);
                  // Puts the cursor at the end of the restored text.
                  mSearchEditText.setSelection(Preferences.gLastSearchText.length());
              }
          }, 50);
          mMantraCategoryList.initMantraNameList("");
          mAdapter.notifyDataSetChanged();
      }else{
          mSearchLayout.setVisibility(View.GONE);
          mCategoryLayout.setVisibility(View.VISIBLE);
          mSearchEditText.clearFocus();
          // Hides the keyboard using the edit box's window token.
          InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
      }
  }

  protected void updateCategoryBySpinner(){
      int position = mCategorySpinner.getSelectedItemPosition();
      updateCategoryBySpinnerPosition(position);
  }

  /**
   * Records the category in Preferences (saved in onPause) and rebuilds the name list for it. The
   * description line is hidden when the category is unknown or its description is empty.
   */
  protected  void updateCategoryBySpinnerPosition(int position){
      String category = (String)mCategorySpinner.getAdapter().getItem(position);
      Preferences.gLastCategory = category;
      mMantraCategoryList.initMantraNameList(category);

      MantraCategory mantraCategory = mMantraCategoryList.getMantraCategory(category);
      String description ="";
      if(mantraCategory != null){
          description = mantraCategory.mDescription;
      }

      if(description.isEmpty()){
          mMantraCategoryDescription.setVisibility(View.GONE);
      }else{
          mMantraCategoryDescription.setText(description);
          mMantraCategoryDescription.setVisibility(View.VISIBLE);
      }

      // Reset the adapter so the list is rebuilt for the new category
      mMantraListView.setAdapter(null);
      mMantraListView.setAdapter(mAdapter);
  }

  private class SearchTextChangeListener implements TextWatcher{

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Each keystroke stores the text and reruns the search, so the list follows the box live.
      Preferences.gLastSearchText = s.toString();
      mMantraCategoryList.searchMantra(s.toString());
      mAdapter.notifyDataSetChanged();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
  }
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      updateCategoryBySpinnerPosition(position);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {

  }

  @Override
  public void onCommonUseListChanged() {
    mAdapter.notifyDataSetChanged();
  }

  private void showMore(View view){
    // PopupMenu needs API level 11, so older devices go straight to the help link.
    if(Build.VERSION.SDK_INT >= 11) {

      PopupMenu popup = new PopupMenu(this, view);
      MenuInflater inflater = popup.getMenuInflater();
      inflater.inflate(R.menu.menu_main, popup.getMenu());
      popup.setOnMenuItemClickListener(new MenuItemClickListener());
      popup.show();
    }
    else{
      openHelpLink();
    }
  }

  private void openHelpLink(){
    String url = getResources().getString(R.string.help_url);
    startActivity(new Intent(Intent.ACTION_VIEW,
      Uri.parse(url)));
  }

  private void email(){
    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
      "mailto", "contact@app.example", null));

    startActivity(Intent.createChooser(emailIntent, getString(R.string.email)));
  }

  private void shareApp(){
    // Shares the market URL from resources as plain text through a chooser; the subject is the app
    // name.
    Intent sendIntent = new Intent();
    sendIntent.setType("text/plain");
    sendIntent.setAction(Intent.ACTION_SEND);

    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    String subject = getString(R.string.app_name);
    String url = getResources().getString(R.string.app_market_url);

    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    sendIntent.putExtra(Intent.EXTRA_TEXT, url);

    startActivity(Intent.createChooser(sendIntent, getString(R.string.share_app)));
  }

  @TargetApi(11)
  protected class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener{
    @Override
    public boolean onMenuItemClick(MenuItem item) {
      int id = item.getItemId();

      boolean res = true;

      if(id == R.id.action_help){
        openHelpLink();
      }
      else if(id == R.id.action_email){
        email();
      }
      else if(id == R.id.action_share_app){
        shareApp();
      }else{
        res = false;
      }

      return res;
    }
  }

  @Override
  public void onBackPressed() {
      if(mSearchLayout.getVisibility() == View.VISIBLE){
        closeSearchLayout();
      }else {
          super.onBackPressed();
      }
  }

  /**
   * Searching replaced the name list, so after hiding the search bar the spinner's current
   * category is applied again to rebuild it.
   */
  protected void closeSearchLayout(){
    showSearchLayout(false);
    updateCategoryBySpinner();
  }


    /**
     * The binder is cast to PlayMantraService's own binder class, which holds only when the
     * service runs in this process.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            PlayMantraService.PlayMantraServiceBinder binder = (PlayMantraService.PlayMantraServiceBinder) service;
            mPlayMantraService = binder.getService();
        }

        public void onServiceDisconnected(ComponentName arg0) {
            mPlayMantraService = null;
        }
    };

    /**
     * Does nothing when the service is not connected.
     */
    public void stopPlayMantra(){
        if(mPlayMantraService != null){
            mPlayMantraService.stopPlayMantra();
        }
    }

    /**
     * Forwards to the service when connected; otherwise the request is dropped without notice.
     */
    public void playSoundFromAsset(String mantra, String fileName, MediaPlayerHost.PlaySoundNotification notification, boolean infiniteLoop){
        if(mPlayMantraService != null){
            mPlayMantraService.playSoundFromAsset(mantra, fileName, notification, infiniteLoop);
        }
    }

}
