/*
 * ActiveAndroid model for table Languages: a language's abbreviation, name, default flag and
 * server id. It has one column per translated interface string. Column names such as str_details
 * and str_open_navigation are the same keys passed to SimStim.translate in DetailsActivity.
 */
package gl.sermersooq.citymap_nuuk;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name="Languages")
public class Language extends Model {
	
	@Column(name="abbr")
	public String abbr;
	
	@Column(name="name")
	public String name;
	
	@Column(name="is_default")
	public Boolean is_default;
	
	@Column(name="server_id")
	public Integer server_id;
	
	@Column(name="str_list")
	public String str_list;
	
	@Column(name="str_map")
	public String str_map;
	
	@Column(name="str_types")
	public String str_types;
	
	@Column(name="str_about")
	public String str_about;
	
	@Column(name="str_details")
	public String str_details;
	
	@Column(name="str_language")
	public String str_language;
	
	@Column(name="str_cancel")
	public String str_cancel;

	@Column(name="str_about_text")
	public String str_about_text;
	
	@Column(name="str_open_navigation")
	public String str_open_navigation;
}
