/*
 * Gson model of one mantra entry, with each field bound to the JSON key named in its annotation.
 * Keys missing from the JSON keep the empty-string defaults. The Since markers matter only to a
 * builder that sets a version.
 */
package mantra;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

public class Mantra {
	@SerializedName("name")
	@Since(1.0)
	public String mName = "";
	
	@SerializedName("mantra")
	@Since(1.0)
	public String mMantra = "";
	
	@SerializedName("description")
	@Since(1.0)
	public String mDescription = "";
	
	@SerializedName("image")
	@Since(1.0)
	public String mImage = "";
	
	@SerializedName("imageDescription")
	@Since(1.0)
	public String mImageDescription = "";
	
	@SerializedName("sound_asset")
	@Since(1.0)
	public String mSoundAsset = "";

	@SerializedName("video_link")
	@Since(1.0)
	public String mVideoLink = "";
}
