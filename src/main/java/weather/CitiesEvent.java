package weather;

import java.util.List;

import model.AddressInfo;

/** The cities found for a search (WeatherService.searchCity); null or empty when none. */
public class CitiesEvent {
    private final List<AddressInfo> cities;

    public CitiesEvent(List<AddressInfo> cities) {
        this.cities = cities;
    }

    public List<AddressInfo> getCities() {
        return cities;
    }
}
