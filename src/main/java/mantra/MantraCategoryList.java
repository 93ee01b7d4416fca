/*
 * Loads the mantra catalogue from a JSON asset with Gson, indexes each named mantra by name, and
 * keeps a "current" list of names chosen by category, by search, or from a user-kept common-use
 * list. setContext must run before category methods, since it supplies the labels for the "all"
 * and "common use" pseudo-categories; createFromAsset does this and builds the name map. getCount
 * and getMantra read the current name list and resolve each name through the map. The common-use
 * list goes to and from preferences as a semicolon-joined string, and changes to it refresh the
 * shown list and call a listener.
 */
package mantra;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.galvavex.app.mantra.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MantraCategoryList {
	public interface OnCommonUseListChanged 
	{
		public void onCommonUseListChanged();
	}
	
	public MantraCategoryList()
	{
		
	}
	
	protected Context mContext = null;
	
	@SerializedName("mantra_category_list")
	@Since(1.0)
	protected ArrayList<MantraCategory> mMantraCategoryList = new ArrayList<MantraCategory>();
	
	/**
	 * Names currently shown, indexed by getMantra; rebuilt by initMantraNameList, searchMantra and
	 * common-use changes.
	 */
	protected ArrayList<String> mMantraNameList = new ArrayList<String>();
	protected ArrayList<String> mCommonUseMantraNameList = new ArrayList<String>();
	/**
	 * Filled once by initAllMantraNameMap; a later mantra with the same name replaces an earlier
	 * one, and categories added afterwards are not indexed.
	 */
	protected HashMap<String, Mantra> mAllMantraMap = new HashMap<String, Mantra>(); 
	protected String mCurrentCategoryName = "";
	protected String mAllCategoryString = "";
	protected String mCommonUseString = "";

	private OnCommonUseListChanged mOnCommonUseListChanged = null;
	public void setOnCommonUseListChangedListener(OnCommonUseListChanged onCommonUseListChanged)
	{
		mOnCommonUseListChanged = onCommonUseListChanged;
	}
	
	public void setContext(Context context)
	{
		mContext = context;
		// Pseudo-categories are matched by this display text, not by a separate key.
		mAllCategoryString = mContext.getString(R.string.all_category);
		mCommonUseString = mContext.getString(R.string.common_use_mantra);
	}
	
	public static String readStreamAsString(InputStream input) throws Exception{
		StringBuilder builder = new StringBuilder();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(input));
		String line = null;
		// readLine strips line terminators, so lines are joined with no separator; bytes are
		// decoded with the platform default charset.
		while ((line=bufferedReader.readLine())!=null) {
		builder.append(line);
		}
		return builder.toString();
	}
	
	public static MantraCategoryList createFromAsset(Context context)
	{
		try 
		{
			String fileName = context.getString(R.string.mantra_category_list_name);
			fileName += ".json";
			Gson gson = new GsonBuilder().create();
			InputStream is = context.getAssets().open(fileName);
			String jsonMessage = readStreamAsString(is);
			is.close();
			// Gson uses the no-arg constructor, so fields absent from the JSON keep their initial
			// values; context and name map are set up afterwards.
			MantraCategoryList list = gson.fromJson(jsonMessage, MantraCategoryList.class);
			list.setContext(context);
			list.initAllMantraNameMap();
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return null;
	}
	
	public void initAllMantraNameMap()
	{
		for (MantraCategory tempCategory : mMantraCategoryList) {
			for (Mantra mantra : tempCategory.mMantraList) {
				// Null entries and nameless mantras are skipped, so getMantra can't return them.
				if (mantra != null && mantra.mName != null && !mantra.mName.isEmpty())
				{
					mAllMantraMap.put(mantra.mName, mantra);
				}
			}
		}
	}
	
	public void initMantraNameList(String categoryName)
	{
		// Asking again for the category already shown keeps the list unchanged.
		if (categoryName.equals(mCurrentCategoryName))
			return;
		boolean found = false;
		// The "all" label sets found, so the loop takes every category's names in file order.
		if (categoryName.equals(mAllCategoryString))
		{
			found = true;
		}
		mCurrentCategoryName = categoryName;
		mMantraNameList.clear();
		
		// mCurrentCategoryName is already set, so notifyCommonUseChanged knows to refresh this
		// view later.
		if (categoryName.equals(mCommonUseString))
		{
			initCommonUseMantraNameList();
			return;
		}
		
		for (MantraCategory tempCategory : mMantraCategoryList) {
			if (found || mCurrentCategoryName.equals(tempCategory.getName()))
			{
				for (Mantra mantra : tempCategory.mMantraList) {
					mMantraNameList.add(mantra.mName);
				}
			}
		}
	}
	
	public MantraCategory getMantraCategory(String categoryName)
	{
		// Pseudo-categories have no category object; unknown names also give null.
		if (categoryName.equals(mCommonUseString) || categoryName.equals(mAllCategoryString))
		{
			return null;
		}
		for (MantraCategory tempCategory : mMantraCategoryList) {
			if (categoryName.equals(tempCategory.getName()))
			{
				return tempCategory;
			}
		}
		return null;
	}

	private void initCommonUseMantraNameList() {
		mMantraNameList.clear();
		mMantraNameList.addAll(mCommonUseMantraNameList);
	}
	
	public void addCategory(MantraCategory category)
	{
		mMantraCategoryList.add(category);
	}
		
	public List<String> getCategoryList()
	{
        List<String> newList = new ArrayList<String>();
        // With no categories the result is empty; otherwise it is "all", "common use", then each
        // category name.
        if(mMantraCategoryList.size() > 0) {
            newList.add(mAllCategoryString);
            newList.add(mCommonUseString);
            for (MantraCategory tempCategory : mMantraCategoryList) {
                newList.add(tempCategory.getName());
            }
        }
		return newList;
	}

	public int getCount() {
		return mMantraNameList.size();
	}
	
	public Mantra getMantra(int pos)
	{
		// Null also comes back when the name isn't in the map, such as a saved common-use name
		// absent from the asset.
		if (pos >= 0 && pos < mMantraNameList.size())
			return mAllMantraMap.get(mMantraNameList.get(pos));
		
		return null;
	}
	
	public void searchMantra(String string) {
		mMantraNameList = new ArrayList<String>();
		// The results belong to no category, so choosing the current one afterwards lists it again.
		mCurrentCategoryName = "";
		if (string == null || string.isEmpty())
		{
			return;
		}
		for (MantraCategory tempCategory : mMantraCategoryList) {
			for (Mantra mantra : tempCategory.mMantraList) {
				// Case-sensitive substring match on name, then description; a mantra in two
				// categories is listed twice.
				if (mantra.mName.contains(string))
				{
					mMantraNameList.add(mantra.mName);
				}
				else if (mantra.mDescription.contains(string))
				{
					mMantraNameList.add(mantra.mName);
				}
			}
		}
	}
	
	public boolean isInCommonUse(String name)
	{
		return mCommonUseMantraNameList.contains(name);
	}
	
	private void notifyCommonUseChanged()
	{
		// The shown list is refreshed only while the common-use view is current.
		if (mCurrentCategoryName.equals(mCommonUseString))
		{
			initCommonUseMantraNameList();
		}
		if (mOnCommonUseListChanged != null)
			mOnCommonUseListChanged.onCommonUseListChanged();
	}
	
	public boolean addToCommonUse(String name)
	{
		boolean added = false;
		// A duplicate is refused with false and no notification.
		if (!mCommonUseMantraNameList.contains(name))
		{
			mCommonUseMantraNameList.add(name);
			notifyCommonUseChanged();
			added = true;
		}
		return added;
	}

	public boolean removeFromCommonUse(String name) {
		boolean removed = false;
		if (mCommonUseMantraNameList.contains(name))
		{
			mCommonUseMantraNameList.remove(name);
			notifyCommonUseChanged();
			removed = true;
		}
		return removed;
	}

	public void parsePreferenceCommonUse(String commonUse) {
		// Example: "a;;b;" splits to "a", "", "b"; the empty part is skipped, giving [a, b]. No
		// listener is called here.
		String[] names = commonUse.split(";");
		mCommonUseMantraNameList.clear();
		for (String string : names) {
			if (!string.isEmpty())
				mCommonUseMantraNameList.add(string);
		}
	}

	public String getPreferenceCommonUse() {
		String out = "";
		// Each name gets a trailing ";", e.g. [a, b] gives "a;b;"; a name containing ";" would
		// come back as two names.
		for (String string : mCommonUseMantraNameList) {
			out += string;
			out += ";";
		}
		return out;
	}
}
