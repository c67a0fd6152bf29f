/*
 * ActiveAndroid model for the SelectedTypes table, storing for a location type id whether that
 * type is selected.
 */
package gl.sermersooq.citymap_nuuk;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "SelectedTypes")
public class SelectedType extends Model {

	@Column(name = "location_type_id")
	public Integer location_type_id;
	@Column(name = "selected")
	public Boolean selected;
	
}
