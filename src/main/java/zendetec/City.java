/*
 * Holds a city built from a JSON object's name field, with value equality and hashing over the
 * name and the city id.
 */
package zendetec;

import org.json.JSONException;
import org.json.JSONObject;

public class City {
	private static final long serialVersionUID = 1925956704460743946L;
	private String cityid;
	private String cityname=null;
	public City (JSONObject json) throws JSONException {
		// getString throws JSONException when name is absent, so a constructed City always has a
		// non-null name, which equals and hashCode rely on. The cityid field is not set from the
		// JSON.
		cityname=json.getString("name");
	}

	public String getCityName() {
		return cityname;
	}
	
	public String getCityID(){
		return cityid;
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof City)) return false;

		City city = (City) o;
		return cityname.equals(city.cityname) && (cityid != null
			? cityid.equals(city.cityid)
			: city.cityid == null);
	}

	public int hashCode() {
		int result;
		result = cityname.hashCode();
		result = 31 * result + (cityid != null ? cityid.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Trend");
		sb.append("{name='").append(cityname).append('\'');
		sb.append(", query='").append(cityid).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
