/*
 * ActiveAndroid model for table LocationTypes. icon is a drawable-name stem whose hyphens are
 * turned into underscores when it is looked up.
 */
package gl.sermersooq.citymap_nuuk;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name="LocationTypes")
public class LocationType extends Model {
	@Column(name="server_id")
	public Integer server_id;
	
	@Column(name="icon")
	public String icon;
	
	@Column(name="priority")
	public Integer priority;
}
