/*
 * ActiveAndroid model for table I18nLocations: a location's name, description and sound file in
 * one language. It is keyed by location_id, which holds Location.server_id, and by language_id.
 */
package gl.sermersooq.citymap_nuuk;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name="I18nLocations")
public class I18nLocation extends Model {
	@Column(name="location_id")
	public Integer location_id;
	
	@Column(name="language_id")
	public Integer language_id;

	
	@Column(name="server_id")
	public Integer server_id;
		
	@Column(name="name")
	public String name;
	
	@Column(name="desc")
	public String desc;
	
	@Column(name="sound_file")
	public String sound_file;
}
