/*
 * Feeds the shared MantraCategoryList to a ListView: the row count and each row's mantra come from
 * the list by position, so list changes appear after notifyDataSetChanged. Rows are
 * MantraListViewItem views, reused when possible and drawn in the current item type. nextType
 * cycles that type and saves it to Preferences at once.
 */
package com.galvavex.app.mantra;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import mantra.Mantra;
import mantra.MantraCategoryList;

public class MantraListViewAdapter extends BaseAdapter {
  private Context mContext = null;

  protected MantraCategoryList mMantraCategoryList = null;
  /**
   * Replaced in the constructor by the saved type from Preferences.
   */
  protected int mListItemType = MantraListViewItem.TYPE_LINE_MAX;

  public MantraListViewAdapter(Context context, MantraCategoryList mantraCategoryList) {
    mContext = context;
    mMantraCategoryList = mantraCategoryList;
    mListItemType = Preferences.gListItemType;
  }

  @Override
  public int getCount() {
    return mMantraCategoryList == null ? 0 : mMantraCategoryList.getCount();
  }

  @Override
  public Object getItem(int position) {
    // Rows get their mantra directly through getMantra in getView, not through this method.
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    MantraListViewItem view = null;
    if(convertView != null){
      // Recycled views come from this adapter, so they are always MantraListViewItem rows.
      view = (MantraListViewItem)convertView;
    }

    if(view == null){
      view =  MantraListViewItem.createInstance(mContext);
    }

    Mantra mantra = mMantraCategoryList.getMantra(position);

    view.setMantraCategoryList(mMantraCategoryList);
    view.updateView(mantra, mListItemType);
    return view;
  }

  public void nextType(){
    // Steps to the next type and wraps past TYPE_LINE_MAX, so from TYPE_LINE_MAX it returns to
    // TYPE_LINE1.
    mListItemType ++;
    if(mListItemType > MantraListViewItem.TYPE_LINE_MAX){
      // Wrap around to the first item type
      mListItemType = MantraListViewItem.TYPE_LINE1;
    }

    Preferences.gListItemType = mListItemType;
    Preferences.save();

    notifyDataSetChanged();
  }
}
