/*
 * Gson model of one named category, holding its description and its mantras in file order; the
 * name is read through getName, and the list is read directly by classes in the same package.
 */
package mantra;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;

public class MantraCategory {
	@SerializedName("name")
	@Since(1.0)
	protected String mCategoryName = "";
	
	public String getName()
	{
		return mCategoryName;
	}
	
	@SerializedName("description")
	@Since(1.0)
	public String mDescription = "";
	
	@SerializedName("mantra_list")
	@Since(1.0)
	protected ArrayList<Mantra> mMantraList = new ArrayList<Mantra>();
	
}
