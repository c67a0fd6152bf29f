/*
 * ActiveAndroid model for table I18nLocationTypes: a type's name in one language. location_type_id
 * holds LocationType.server_id, as DetailsActivity queries it.
 */
package gl.sermersooq.citymap_nuuk;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name="I18nLocationTypes")
public class I18nLocationType extends Model {
	@Column(name="location_type_id")
	public Integer location_type_id;
	
	@Column(name="name")
	public String name;
	
	@Column(name="language_id")
	public Integer language_id;
	
	@Column(name="server_id")
	public Integer server_id;
}
