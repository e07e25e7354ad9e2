// Seed data of the replacement server (brands, cities, shops, cars, news), read from stubserver/data.json.
package stubserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.List;

/**
 * The fixed tables of the server. Car ages and listing times are given relative to today in the file;
 * {@link #load()} turns them into a registration month and a listing time.
 */
class Data {

    String appVersion;
    List<City> cities;
    List<Brand> brands;
    List<Shop> shops;
    List<Car> cars;
    List<News> news;

    static class City {
        long cityid;
        String cityname;
        String initial;
        boolean hot;
    }

    static class Brand {
        int id;
        String brandName;
        String initail;
        List<Series> series;
    }

    static class Series {
        int id;
        String seriesName;
        List<Model> models;
    }

    static class Model {
        long id;
        String name;
        double newPrice;
    }

    static class Shop {
        long id;
        long sid;
        String storeName;
        String address;
        String tel;
        String storeImg;
        boolean certified;
        int sales;
        double score;
        long cityId;
        double lat;
        double lon;
    }

    static class Car {
        long id;
        long modelId;
        long sid;
        int carType;
        int gearbox;
        String nowPrice;
        String distance;
        int ageMonths;
        int listedDaysAgo;
        boolean boutique;
        boolean value;
        boolean onsale;
        String img;

        // Filled by load()
        transient Brand brand;
        transient Series series;
        transient Model model;
        transient Shop shop;
        transient String carName;
        transient YearMonth onboard;
        transient LocalDateTime listed;
    }

    static class News {
        long id;
        String title;
        String summary;
        String image;
        String time;
        String content;
    }

    /** Reads the data file from the class path and links cars to their model, series, brand and shop. */
    static Data load() {
        try (Reader r = new InputStreamReader(Data.class.getResourceAsStream("/stubserver/data.json"),
                StandardCharsets.UTF_8)) {
            Data d = new Gson().fromJson(r, Data.class);
            for (Car c : d.cars) {
                for (Brand b : d.brands) {
                    for (Series s : b.series) {
                        for (Model m : s.models) {
                            if (m.id == c.modelId) {
                                c.brand = b;
                                c.series = s;
                                c.model = m;
                            }
                        }
                    }
                }
                c.shop = d.shopBySid(c.sid);
                c.carName = c.brand.brandName + " " + c.series.seriesName + " " + c.model.name;
                c.onboard = YearMonth.now().minusMonths(c.ageMonths);
                c.listed = LocalDateTime.now().minusDays(c.listedDaysAgo);
            }
            return d;
        } catch (Exception e) {
            throw new RuntimeException("cannot read stubserver/data.json", e);
        }
    }

    City city(long id) {
        for (City c : cities) {
            if (c.cityid == id) {
                return c;
            }
        }
        return null;
    }

    Car car(long id) {
        for (Car c : cars) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    Shop shop(long id) {
        for (Shop s : shops) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    Shop shopBySid(long sid) {
        for (Shop s : shops) {
            if (s.sid == sid) {
                return s;
            }
        }
        return null;
    }

    Brand brand(long id) {
        for (Brand b : brands) {
            if (b.id == id) {
                return b;
            }
        }
        return null;
    }

    Series series(long id) {
        for (Brand b : brands) {
            for (Series s : b.series) {
                if (s.id == id) {
                    return s;
                }
            }
        }
        return null;
    }

    Model model(long id) {
        for (Brand b : brands) {
            for (Series s : b.series) {
                for (Model m : s.models) {
                    if (m.id == id) {
                        return m;
                    }
                }
            }
        }
        return null;
    }

    News news(long id) {
        for (News n : news) {
            if (n.id == id) {
                return n;
            }
        }
        return null;
    }
}
