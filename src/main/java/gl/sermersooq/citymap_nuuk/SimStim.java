/*
 * Holds the app's shared state as a lazily created singleton and exposes it through static
 * methods: the chosen language, the search text, which location types are shown, and a cached list
 * of grouped locations. Locations, types, translations and languages live in ActiveAndroid tables
 * that importData replaces wholesale from a streamed JSON object, either from a bundled asset on
 * first start or from the server through performSync. updateCache rebuilds cacheList from those
 * tables, and announceUpdate pairs that rebuild with a broadcast so screens can reload. Sound
 * files sit in a sound_files folder in app external storage; syncSound deletes files no row names
 * and starts a download of the next missing one. initInstance must run before the methods that
 * read _sharedInstance or its context directly, since they do not create or set them.
 */
package gl.sermersooq.citymap_nuuk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.os.Environment;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class SimStim {



  /**
   * Created on demand by sharedInstance or initInstance; the static methods that read it directly
   * assume one of those has already run.
   */
  private static SimStim _sharedInstance = null;
  /**
   * These static flags are the only coordination between updateCache and importData. They are
   * checked and set while holding the SimStim class lock, and a finished rebuild notifies on it.
   */
  private static volatile boolean _updating = false;
  /**
   * Marks an import in progress; while set, updateCache returns at once and a second importData
   * returns without reading its stream.
   */
  private static volatile boolean _syncing = false;
  /**
   * Kept only in memory, so the search field starts hidden each time the class is loaded.
   */
  private static boolean _searchVisible = false;

  /**
   * Action of the broadcast announceUpdate sends after each rebuild; an IntentFilter must use this
   * exact text to receive it.
   */
  public static String INTENT_STRING = "SimStim Updated";


  /**
   * Set by initInstance and used for broadcasts, storage paths, connectivity checks and manifest
   * meta-data.
   */
  public Context context;
  /**
   * Applied in updateCache as a case-insensitive substring test on translated names; null means no
   * filtering.
   */
  public String searchString = null;
  /**
   * Filled by getLanguage; null makes the next call resolve the language again from the database.
   */
  public Language _language;
  /**
   * One entry per shown location type with id, icon, name and a locations list of per-location
   * maps; updateCache replaces the whole list rather than editing it.
   */
  public ArrayList<Map<String, Object>> cacheList = new ArrayList<Map<String, Object>>();

  /**
   * Resolves the language in order: the cached field, the Setting row with lookup_id 1, the system
   * locale's language code, the row flagged is_default, then the first language by name. Any
   * choice made past the Setting step is written back to that Setting so later starts reuse it.
   * For example, with no saved Setting and a device locale of en, a Language whose abbr is en is
   * chosen if one exists.
   */
  public static Language getLanguage() {

    Language lang;
    if (SimStim.sharedInstance()._language != null) {
      lang = SimStim.sharedInstance()._language;
    } else {
      Setting setting = new Select().from(Setting.class).where("lookup_id = ?", 1).executeSingle();

      // A saved setting whose language no longer exists falls through to the fallbacks below,
      // which then overwrite its language_id.
      if (setting != null) {
        lang = new Select().from(Language.class).where("server_id = ?", setting.language_id).executeSingle();
        if (lang != null) {
          SimStim.sharedInstance()._language = lang;
          return lang;
        }
      } else {
        // Only one Setting row is used, found by lookup_id 1; a new one is created here and saved
        // once a language is picked.
        setting = new Setting();
        setting.lookup_id = 1;
      }

      // Locale.getLanguage gives a lower-case ISO code such as en, which must match the abbr
      // column.
      String systemLang = Locale.getDefault().getLanguage().toLowerCase();
      lang = new Select().from(Language.class).where("abbr = ?", systemLang).executeSingle();
      if (lang == null) {
        lang = new Select().from(Language.class).where("is_default = ?", 1).executeSingle();
        if (lang == null) {
          // This needs at least one Language row; initInstance seeds the tables from the bundled
          // asset when the Language table is empty.
          lang = new Select().from(Language.class).orderBy("name").executeSingle();
        }
      }

      setting.language_id = lang.server_id;
      setting.save();

      SimStim.sharedInstance()._language = lang;

    }

    return lang;
  }


  /**
   * Saves the choice in the single Setting row and reloads the cached language; an id with no
   * matching row leaves the cache null, so the next getLanguage falls back through its usual order
   * and rewrites the setting.
   */
  public static void setLanguage(int language_id) {
    Setting setting = new Select().from(Setting.class).where("lookup_id = ?", 1).executeSingle();
    if (setting == null) {
      setting = new Setting();
      setting.lookup_id = 1;
    }
    setting.language_id = language_id;
    setting.save();
    SimStim.sharedInstance()._language = new Select().from(Language.class).where("server_id = ?", setting.language_id).executeSingle();
  }

  /**
   * Maps a fixed key to the matching text of the current language; any other key, including a
   * differently cased one, gives ERROR. Each test calls getLanguage, which after the first
   * resolution only returns the cached field.
   */
  public static String translate(String key) {
    return key.equals("str_types") ? getLanguage().str_types :
        key.equals("str_open_navigation") ? getLanguage().str_open_navigation :
            key.equals("str_map") ? getLanguage().str_map :
                key.equals("str_list") ? getLanguage().str_list :
                    key.equals("str_language") ? getLanguage().str_language :
                        key.equals("str_details") ? getLanguage().str_details :
                            key.equals("str_cancel") ? getLanguage().str_cancel :
                                key.equals("str_about_text") ? getLanguage().str_about_text :
                                    key.equals("str_about") ? getLanguage().str_about :
                                        "ERROR";
  }

  public static boolean searchVisible() {
    return _searchVisible;
  }

  /**
   * Flips and returns the new visibility; the search text itself is left as it is, which
   * resetSearch clears.
   */
  public static boolean toogleSearch() {
    _searchVisible = !_searchVisible;
    return _searchVisible;
  }

  /**
   * Replaces the filter and then rebuilds and broadcasts at once, so every call costs a full cache
   * rebuild; passing null acts like resetSearch.
   */
  public static void searchFor(String q) {
    if (SimStim._sharedInstance.searchString != null) {
      SimStim._sharedInstance.searchString = null;
    }

    SimStim._sharedInstance.searchString = q;
    announceUpdate();
  }

  /**
   * Clearing the filter lets updateCache list every translated location of the shown types again.
   */
  public static void resetSearch() {
    if (SimStim._sharedInstance.searchString != null) {
      SimStim._sharedInstance.searchString = null;
    }
    announceUpdate();
  }

  /**
   * A type with no stored row counts as shown, and a row with selected true is created for it, so
   * new types start visible.
   */
  public static Boolean isSelectedType(int type_id) {
    SelectedType type = new Select().from(SelectedType.class).where("location_type_id = ?", type_id).executeSingle();
    if (type != null) {
      return type.selected;
    } else {
      toogleSelectedType(type_id);
      return true;
    }
  }

  /**
   * Flips the stored flag; a type with no row yet gets a new row with selected true.
   */
  public static void toogleSelectedType(int type_id) {
    SelectedType type = new Select().from(SelectedType.class).where("location_type_id = ?", type_id).executeSingle();
    if (type != null) {
      type.selected = !type.selected;
    } else {
      type = new SelectedType();
      type.location_type_id = type_id;
      type.selected = true;
    }
    type.save();
  }

  /**
   * Builds a fresh list of location types in priority order, each holding its shown locations, and
   * swaps it into cacheList only at the end. A location is kept only if its type is selected, it
   * has a translation in the current language and, when a search is set, its translated name
   * contains the search text. Returns without work if another rebuild or an import is running, so
   * callers may then see the previous list.
   */
  public static void updateCache() {

    // Check locks ...
    synchronized (SimStim.class) {
      if (_updating || _syncing) {
        return;
      }
      // Set under the lock so only one rebuild runs at a time and importData can wait for it
      // before clearing the tables.
      _updating = true;
    }

    ArrayList<Map<String, Object>> tmpList = new ArrayList<Map<String, Object>>();

    // Read once, so every translation in this rebuild comes from the same language even if the
    // choice changes meanwhile.
    int language_id = SimStim.getLanguage().server_id;

    // Get Location Types that should be shown ...
    ArrayList<LocationType> _typeList = new Select()
        .from(LocationType.class)
        .orderBy("priority")
        .execute();

    for(LocationType type : _typeList) {

      // Check if Location type should be shown ...
      if (!SimStim.isSelectedType(type.server_id)) {
        // Calling isSelectedType here also creates selection rows for types never seen before.
        continue;
      }

      // Get Locations matching location type and loop
      ArrayList<Map<String, Object>> locationsList = new ArrayList<Map<String, Object>>();


      ArrayList<Location> _locationList = new Select()
          .from(Location.class)
          .where("location_type_id=?", type.server_id)
          .orderBy("server_id")
          .execute();
      for(Location location : _locationList) {

        // Check if Location matches language
        I18nLocation i18nLocation =
            new Select()
            .from(I18nLocation.class)
            .where("location_id=? AND language_id=?", location.server_id, language_id)
            .executeSingle();
        // Locations without a name in the current language are left out of every list.
        if (i18nLocation == null) {
          continue;
        }

        // Check if location matches search (if search is used)
        if (SimStim._sharedInstance.searchString != null &&
            !i18nLocation.name.toLowerCase().contains(SimStim._sharedInstance.searchString.toLowerCase()))
        {
          continue;
        }

        // -1 marks an unknown distance; when no position is known every entry keeps it and the
        // list is sorted by name instead.
        Float distance = -1.0f;
        if (LocationController.sharedInstance().locationKnown()) {
          // distanceBetween puts the distance in metres in index 0 and fills bearings into the
          // next slots when the array is long enough.
          float[] distArray = new float[4];
          android.location.Location.distanceBetween(
              location.lat,
              location.lon,
              LocationController.sharedInstance().currentLocation.getLatitude(),
              LocationController.sharedInstance().currentLocation.getLongitude(),
              distArray);
          // Metres are truncated to whole metres before scaling to kilometres: 1234.9 m becomes
          // 1234 and then 1.234 km.
          distance = (int)distArray[0] / 1000.0f;
        }

        // These keys are what screens read from getCache; distance must stay a Float and name a
        // String, since the comparators below cast to those types.
        Map<String,Object> dict = new HashMap<String,Object>();
        dict.put("id", location.server_id);
        dict.put("lat", location.lat);
        dict.put("lon", location.lon);
        dict.put("distance", distance);
        dict.put("name", i18nLocation.name);
        dict.put("icon", type.icon);
        locationsList.add(dict);
      }

      // Nearest first when a position is known, otherwise alphabetical by translated name; for
      // example distances 2.5, 0.3 and 1.1 end up ordered 0.3, 1.1, 2.5.
      if (LocationController.sharedInstance().locationKnown()) {
        Collections.sort(locationsList, new Comparator<Map<String,Object>>() {
          public int compare(Map<String, Object> m1, Map<String, Object> m2) {
            return ((Float) m1.get("distance")).compareTo((Float) m2.get("distance"));
          }
        });
      } else {
        Collections.sort(locationsList, new Comparator<Map<String,Object>>() {
          public int compare(Map<String, Object> m1, Map<String, Object> m2) {
            // String.compareTo is case-sensitive, so names starting with upper-case letters sort
            // before lower-case ones.
            return ((String) m1.get("name")).compareTo((String) m2.get("name"));
          }
        });
      }

      // Only add box if there are some locations that matches the present search
      if (locationsList.size() > 0) {

        I18nLocationType i18nLocationType =
            new Select()
            .from(I18nLocationType.class)
            .where("location_type_id=? AND language_id=?", type.server_id, language_id)
            .executeSingle();
        // A type with no name in the current language is left out, as untranslated locations are.
        if (i18nLocationType == null) {
          continue;
        }

        // One group entry per shown type, carrying the sorted locations list built above.
        Map<String, Object> dict = new HashMap<String,Object>();
        dict.put("id", type.server_id);
        dict.put("icon", type.icon);
        dict.put("name", i18nLocationType.name);
        dict.put("locations", locationsList);
        tmpList.add(dict);
      }
    }

    // Swapping the reference means updateCache never alters a list it handed out earlier through
    // getCache.
    SimStim._sharedInstance.cacheList = tmpList;
    synchronized (SimStim.class) {
      // Cleared and notified under the lock so a waiting importData wakes and takes its turn.
      _updating = false;
      SimStim.class.notifyAll();
    }
  }

  /**
   * Returns the live list reference, not a copy; it is empty until the first rebuild.
   */
  public static ArrayList<Map<String, Object>> getCache() {
    return SimStim._sharedInstance.cacheList;
  }

  /**
   * The rebuild runs on the calling thread before the broadcast; if a rebuild or import is already
   * running, the broadcast still goes out with the old list.
   */
  public static void announceUpdate() {
    updateCache();
    SimStim._sharedInstance.context.sendBroadcast(new Intent(INTENT_STRING));
  }

  /**
   * Besides reporting whether external storage is mounted, makes sure the sound_files folder
   * exists in the app's external files directory.
   */
  public static Boolean storageAvail() {
    String state = Environment.getExternalStorageState();

    if (!Environment.MEDIA_MOUNTED.equals(state)) {
      return false;
    } else {
      File sdCard = SimStim._sharedInstance.context.getExternalFilesDir(null);
      File path = new File(sdCard, "sound_files");
      if (!path.exists()) {
        path.mkdir();
      }
      return true;
    }
  }

  public static Boolean mp3Exists(String file) {
    if (!storageAvail()) {
      return false;
    } else {
      File sdCard = SimStim._sharedInstance.context.getExternalFilesDir(null);
      File path = new File(sdCard, "sound_files/" + file + ".mp3");
      return path.exists();
    }
  }

  /**
   * Returns false on any exception or on a name resolving outside sound_files. A failed download
   * closes its streams and deletes the partly written file, so a later sync fetches it again.
   */
  public static Boolean downloadMP3(String source_url, String mp3) {
    int count;
    File path = null;
    InputStream input = null;
    OutputStream output = null;
    
    try {
      Log.i("CITYMAP:SIMSTIM", "Trying to download " + source_url + " / " + mp3);
      File sdCard = SimStim._sharedInstance.context.getExternalFilesDir(null);
      File base = new File(sdCard, "sound_files");
      path = new File(base, mp3 + ".mp3");
      // Adding the separator stops a sibling folder whose name merely starts with sound_files from
      // passing the prefix test.
      String basePath = base.getCanonicalPath() + File.separator;
      // Canonical paths resolve .. parts, so a name that climbs out of sound_files is refused
      // before any network work.
      if (!path.getCanonicalPath().startsWith(basePath)) {
        Log.i("CITYMAP:SIMSTIM", "Failed to download " + source_url + " / " + mp3);
        return false;
      }
      URL url = new URL(source_url);
      URLConnection connection = url.openConnection();
      connection.connect();
      // download the file
      input = new BufferedInputStream(url.openStream());
      output = new FileOutputStream(path.getAbsolutePath());
      
      // Copies in 1 KB chunks; read returns -1 only at the end of the stream.
      byte data[] = new byte[1024];
      
      while ((count = input.read(data)) != -1) {
        output.write(data, 0, count);
      }

      output.flush();
      output.close();
      input.close();
      
    } catch (Exception e) {
      Log.i("CITYMAP:SIMSTIM", "Failed to download " + source_url + " / " + mp3);
      try {
        if (input != null) input.close();
        if (output != null) output.close();
      } catch (IOException e2) { }
      // output is non-null only once the file has been created, so a failure before that leaves no
      // file to delete.
      if (output != null) path.delete();
      return false;
    }
    return true;
  }

  /**
   * Needs both mounted storage and a Wi-Fi connection. First deletes every .mp3 in sound_files
   * that no I18nLocation row names, then starts a background download for the first location, by
   * server_id, whose sound file is missing; only one download starts per call.
   */
  public static void syncSound() {
    if (!storageAvail()) return;
    if (!isWifi()) return;

    File sdCard = SimStim._sharedInstance.context.getExternalFilesDir(null);
    File path = new File(sdCard, "sound_files");

    for (File file : path.listFiles()) {
      if (file.getName().endsWith(".mp3")) {
        // Strips the four characters of .mp3 so the name compares with the sound_file column, so
        // bell.mp3 becomes bell.
        String name = file.getName().substring(0, file.getName().length() - 4);
        I18nLocation loc = new Select()
            .from(I18nLocation.class)
            .where("sound_file = ?" , name)
            .executeSingle();
        if (loc == null) {
          Log.i("CITYMAP:SIMSTIM", "Unused: " + name);
          file.delete();
        } else {
          Log.i("CITYMAP:SIMSTIM", "Found: " + name + " / " + loc.name);
        }
      }
    }

    // Start downloading the first missing MP3
    ArrayList<I18nLocation> _locList = new Select()
        .from(I18nLocation.class)
        .orderBy("server_id")
        .execute();
    for(I18nLocation loc : _locList) {
      // An empty sound_file means the location has no sound to fetch.
      if (loc.sound_file.equalsIgnoreCase("")) {
        continue;
      }
      if (mp3Exists(loc.sound_file)) {
        continue;
      }

      // toMediaURL prefixes the manifest's media domain to /sound/<name>, and the bare name goes
      // along as the second task argument.
      MP3DownloaderTask downloader = new MP3DownloaderTask();
      downloader.execute(toMediaURL("/sound/"+loc.sound_file),loc.sound_file);
      break;
    }
  }

  /**
   * Replaces the location, type, translation and language tables with one JSON object streamed
   * from inputStream, inside a single ActiveAndroid transaction. It returns at once if another
   * import runs and otherwise waits for a running updateCache, so no rebuild reads half-cleared
   * tables. Setting and SelectedType rows are not deleted, so the user's language and type choices
   * survive an import.
   */
  public static void importData(InputStream inputStream) {

    synchronized (SimStim.class) {
      // Check lock ...
      if (_syncing) {
        return;
      }

      // A loop rather than one wait covers spurious wakeups and a new rebuild that started before
      // this thread got the lock back; interruptions are swallowed and the wait repeats.
      while(_updating) {
        try {
          SimStim.class.wait();
        } catch (InterruptedException e) { }
      }

      // Set before leaving the lock, so from here on updateCache calls return without rebuilding.
      _syncing = true;
    }

    JsonFactory f = new JsonFactory();

      //Direct Parsing through the stream
      ActiveAndroid.beginTransaction();
      try {
        JsonParser jp = f.createJsonParser(inputStream);

        //read the first token
        jp.nextToken();

        // The deletes run inside the transaction; if parsing later fails with an IOException the
        // transaction is never marked successful, so endTransaction rolls the deletes back and the
        // old data stays.
        new Delete().from(I18nLocationType.class).execute();
        new Delete().from(LocationType.class).execute();
        new Delete().from(Location.class).execute();
        new Delete().from(I18nLocation.class).execute();
        new Delete().from(Language.class).execute();

        //loop till token equal to "}"
        while(jp.nextToken() != JsonToken.END_OBJECT){
          // At a FIELD_NAME token this gives the top-level key; each block below consumes its
          // whole array and leaves the parser on END_ARRAY, so the next nextToken reaches the
          // following key.
          String fieldName = jp.getCurrentName();

          if("i18n_location_types".equalsIgnoreCase(fieldName)) {
            // Steps onto START_ARRAY; each nextToken in the loop below then lands on an object's
            // START_OBJECT until END_ARRAY.
            jp.nextToken();
            while (jp.nextToken() != JsonToken.END_ARRAY) {
              I18nLocationType i18n_loc_type = new I18nLocationType();
              // Inside an object nextToken alternates between FIELD_NAME and value tokens, and
              // getCurrentName returns the field name at both; at the name token the getValueAs
              // calls yield defaults, which the value token then overwrites.
              while (jp.nextToken() != JsonToken.END_OBJECT) {
                String name = jp.getCurrentName();
                if ("language_id".equalsIgnoreCase(name)) {
                  i18n_loc_type.language_id = jp.getValueAsInt();
                } else if ("name".equalsIgnoreCase(name)) {
                  i18n_loc_type.name = jp.getValueAsString();
                } else if ("location_type_id".equalsIgnoreCase(name)) {
                  i18n_loc_type.location_type_id = jp.getValueAsInt();
                } else if ("id".equalsIgnoreCase(name)) {
                  i18n_loc_type.server_id = jp.getValueAsInt();
                }
              }
              // The feed's id goes in server_id, which the other tables and queries join on; the
              // row's own id is assigned by the database.
              i18n_loc_type.save();
            }
          }
          else if("location_types".equalsIgnoreCase(fieldName)){
            jp.nextToken();
            while (jp.nextToken() != JsonToken.END_ARRAY) {
              LocationType loc_type = new LocationType();
              while (jp.nextToken() != JsonToken.END_OBJECT) {
                String name = jp.getCurrentName();
                if ("priority".equalsIgnoreCase(name)) {
                  loc_type.priority = jp.getValueAsInt();
                } else if ("id".equalsIgnoreCase(name)) {
                  loc_type.server_id = jp.getValueAsInt();
                } else if ("icon".equalsIgnoreCase(name)) {
                  loc_type.icon = jp.getValueAsString();
                }
              }
              loc_type.save();
            }
          }
          else if("locations".equalsIgnoreCase(fieldName)){
            jp.nextToken();
            while (jp.nextToken() != JsonToken.END_ARRAY) {
              Location loc = new Location();
              while (jp.nextToken() != JsonToken.END_OBJECT) {
                String name = jp.getCurrentName();
                if ("location_type_id".equalsIgnoreCase(name)) {
                  loc.location_type_id = jp.getValueAsInt();
                } else if ("id".equalsIgnoreCase(name)) {
                  loc.server_id = jp.getValueAsInt();
                } else if ("lat".equalsIgnoreCase(name)) {
                  // Coordinates are narrowed to float, which keeps about seven significant digits.
                  loc.lat = (float)jp.getValueAsDouble();
                } else if ("lon".equalsIgnoreCase(name)) {
                  loc.lon = (float)jp.getValueAsDouble();
                }
              }
              loc.save();
            }
          }
          else if("i18n_locations".equalsIgnoreCase(fieldName)){
            jp.nextToken();
            while (jp.nextToken() != JsonToken.END_ARRAY) {
              I18nLocation i18n_loc = new I18nLocation();
              while (jp.nextToken() != JsonToken.END_OBJECT) {
                String name = jp.getCurrentName();
                if ("name".equalsIgnoreCase(name)) {
                  i18n_loc.name = jp.getValueAsString();
                } else if ("id".equalsIgnoreCase(name)) {
                  i18n_loc.server_id = jp.getValueAsInt();
                } else if ("sound_file".equalsIgnoreCase(name)) {
                  i18n_loc.sound_file = jp.getValueAsString();
                } else if ("language_id".equalsIgnoreCase(name)) {
                  i18n_loc.language_id = jp.getValueAsInt();
                } else if ("location_id".equalsIgnoreCase(name)) {
                  i18n_loc.location_id = jp.getValueAsInt();
                } else if ("desc".equalsIgnoreCase(name)) {
                  i18n_loc.desc = jp.getValueAsString();
                }
              }
              i18n_loc.save();
            }
          }
          else if("languages".equalsIgnoreCase(fieldName)){
            jp.nextToken();
            while (jp.nextToken() != JsonToken.END_ARRAY) {
              Language lang = new Language();
              while (jp.nextToken() != JsonToken.END_OBJECT) {
                String name = jp.getCurrentName();
                if ("name".equalsIgnoreCase(name)) {
                  lang.name = jp.getValueAsString();
                } else if ("id".equalsIgnoreCase(name)) {
                  lang.server_id = jp.getValueAsInt();
                } else if ("abbr".equalsIgnoreCase(name)) {
                  lang.abbr = jp.getValueAsString();
                } else if ("is_default".equalsIgnoreCase(name)) {
                  // getLanguage later looks this flag up with is_default = 1.
                  lang.is_default = jp.getValueAsBoolean();
                } else if ("str_map".equalsIgnoreCase(name)) {
                  lang.str_map = jp.getValueAsString();
                } else if ("str_types".equalsIgnoreCase(name)) {
                  lang.str_types = jp.getValueAsString();
                } else if ("str_cancel".equalsIgnoreCase(name)) {
                  lang.str_cancel = jp.getValueAsString();
                } else if ("str_list".equalsIgnoreCase(name)) {
                  lang.str_list = jp.getValueAsString();
                } else if ("str_about_text".equalsIgnoreCase(name)) {
                  lang.str_about_text = jp.getValueAsString();
                } else if ("str_language".equalsIgnoreCase(name)) {
                  lang.str_language = jp.getValueAsString();
                } else if ("str_about".equalsIgnoreCase(name)) {
                  lang.str_about = jp.getValueAsString();
                } else if ("str_open_navigation".equalsIgnoreCase(name)) {
                  lang.str_open_navigation = jp.getValueAsString();
                } else if ("str_details".equalsIgnoreCase(name)) {
                  lang.str_details = jp.getValueAsString();
                }
              }
              lang.save();
            }
          }
        }

        // Marked successful only after the whole object has been parsed.
        ActiveAndroid.setTransactionSuccessful();
        jp.close();
        
      } catch (IOException e) {
        // Jackson parse errors extend IOException, so malformed JSON also ends here and rolls
        // back.
        Log.e("SIMSTIM", "Error in import: " + e);
      } finally {
        ActiveAndroid.endTransaction();
      }

      // The languages may have been replaced, so the next getLanguage resolves the language again.
      SimStim.sharedInstance()._language = null;

      // Cleared without the lock or a notify; updateCache only checks the flag when it starts, so
      // no thread waits on this change.
      _syncing = false;
    }

  /**
   * True only when the Wi-Fi network is connected; mobile data and other connections give false.
   */
  public static Boolean isWifi() {
    ConnectivityManager cm = (ConnectivityManager)
        SimStim._sharedInstance.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    return mWifi.isConnected();
  }

  /**
   * Starts a background fetch of the feed path on the manifest's server domain, and only on Wi-Fi;
   * otherwise nothing happens.
   */
  public static void sync() {
    if (isWifi()) {
      JSONDownloaderTask downloader = new JSONDownloaderTask();
      downloader.execute(toURL("/api/feed"));
    }
  }

  /**
   * Performs a blocking GET, so it must run off the main thread; on HTTP 200 it streams the body
   * into importData, rebuilds and broadcasts the cache, then syncs sound files. It returns false
   * only for a non-200 status, and a network error is logged while still returning true.
   */
  public static Boolean performSync(String url) {

    AndroidHttpClient client = AndroidHttpClient.newInstance("Citymap 1.0 (Android)");
    HttpGet getRequest = new HttpGet(url);

    try {
      HttpResponse getResponse = client.execute(getRequest);
      final int statusCode = getResponse.getStatusLine().getStatusCode();

      if (statusCode != HttpStatus.SC_OK) {
        Log.w("CITYMAP:SIMSTIM", "Error " + statusCode + " while retrieving json from " + url);
        return false;
      }

      final HttpEntity getResponseEntity = getResponse.getEntity();
      if (getResponseEntity != null) {
        InputStream inputStream = null;
        try {
          inputStream = getResponseEntity.getContent();
          
          // importData returns without reading when another import is running; the broadcast below
          // then carries unchanged data.
          importData(inputStream);
          
          announceUpdate();
          syncSound();
        } finally {
          if (inputStream != null) {
            inputStream.close();
          }
          // Runs after the stream is closed, also when import or the broadcast throws, so the
          // connection is released either way.
          getResponseEntity.consumeContent();
        }
      }
    } catch (IOException e) {
      // Aborting releases the request's connection before the client is closed below.
      getRequest.abort();
      Log.w("CITYMAP:SIMSTIM", "Error while retrieving JSON");
    } finally {
      if (client != null) {
        client.close();
      }
    }
    return true;
  }

  /**
   * Creates the singleton if needed and, when the Language table is empty, seeds all tables from
   * the bundled asset through importData before storing context. A failure opening the asset is
   * ignored, leaving the tables empty.
   */
  public static void initInstance(Context context) {
    if (SimStim._sharedInstance == null) {
      SimStim._sharedInstance = new SimStim();
    }

    // If no languages exists, we need to import the default language database
    List<Language> languages = new Select().from(Language.class).execute();
    if (languages.size() == 0) {
      Log.i("CITYMAP" , "Importing ...");
      try {
        importData(context.getAssets().open("default.mp3"));
      } catch (Exception e) { }
    }

    // importData does not use context, so seeding before this assignment works.
    SimStim._sharedInstance.context = context;
  }

  /**
   * Creates the instance on first use without setting context; methods that need context rely on
   * initInstance having stored it.
   */
  public static SimStim sharedInstance() {
    if (SimStim._sharedInstance == null) {
      SimStim._sharedInstance = new SimStim();
    }
    return SimStim._sharedInstance;
  }

  /**
   * Appends the path to the CITYMAP_SERVER_DOMAIN meta-data value from the application's manifest
   * entry, exactly as given with no separator added.
   */
  public static String toURL(String url) {
    ApplicationInfo ai = null;
    try {
      ai = SimStim._sharedInstance.context.getPackageManager().getApplicationInfo(SimStim._sharedInstance.context.getPackageName(), PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("CITYMAP:SIMSTIM", "Missing setting");
    }
    return ai.metaData.getString("CITYMAP_SERVER_DOMAIN") + url;
  }

  /**
   * Same lookup as toURL but reading CITYMAP_MEDIA_DOMAIN, which syncSound uses for sound
   * downloads.
   */
  public static String toMediaURL(String url) {
    ApplicationInfo ai = null;
    try {
      ai = SimStim._sharedInstance.context.getPackageManager().getApplicationInfo(SimStim._sharedInstance.context.getPackageName(), PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("CITYMAP:SIMSTIM", "Missing setting");
    }
    return ai.metaData.getString("CITYMAP_MEDIA_DOMAIN") + url;
  }

  /**
   * Reads the fallback latitude from manifest meta-data; Bundle.getFloat gives 0 when the key is
   * missing or holds a non-float value.
   */
  public static float getDefaultLat() {
    ApplicationInfo ai = null;
    try {
      ai = SimStim._sharedInstance.context.getPackageManager().getApplicationInfo(SimStim._sharedInstance.context.getPackageName(), PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("CITYMAP:SIMSTIM", "Missing setting");
    }
    return ai.metaData.getFloat("CITYMAP_DEFAULT_LAT");
  }

  /**
   * Same lookup as getDefaultLat for the fallback longitude, with the same 0 result for a missing
   * or non-float value.
   */
  public static float getDefaultLon() {
    ApplicationInfo ai = null;
    try {
      ai = SimStim._sharedInstance.context.getPackageManager().getApplicationInfo(SimStim._sharedInstance.context.getPackageName(), PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("CITYMAP:SIMSTIM", "Missing setting");
    }
    return ai.metaData.getFloat("CITYMAP_DEFAULT_LON");
  }

}
