/*
 * ActiveAndroid model for table Locations: a location's server id, its type's server id, and its
 * latitude and longitude as floats. DetailsActivity places the map pin from these.
 */
package gl.sermersooq.citymap_nuuk;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name="Locations")
public class Location extends Model {
	
	@Column(name="location_type_id")
	public Integer location_type_id;
	
	@Column(name="server_id")
	public Integer server_id;
		
	@Column(name="lat")
	public Float lat;
	
	@Column(name="lon")
	public Float lon;
}
