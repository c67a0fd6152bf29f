/*
 * ActiveAndroid model for the Settings table, with one lookup id column and one language id
 * column.
 */
package gl.sermersooq.citymap_nuuk;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Settings")
public class Setting extends Model {

	@Column(name = "lookup_id")
	public Integer lookup_id;
	@Column(name = "language_id")
	public Integer language_id;
	
}
