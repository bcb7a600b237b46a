/*
 * Two-level province and city data for a picker: each province entry carries its own city list,
 * and the picker shows the province title through getPickerViewText.
 */
package com.wellarel.dxmore.entity;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * 省份及其城市，来自 assets/province.json: [{title, code, city:[{title, code}]}]。
 */
public class DistrictEntity implements IPickerViewData {
    /**
     * 省名
     */
    private String title;
    /**
     * 省编码
     */
    private String code;
    /**
     * Null until setCity runs; the list passed in is stored as is, not copied.
     */
    private List<City> city;

    /**
     * Empty constructor for field-by-field filling.
     */
    public DistrictEntity() {
    }

    /**
     * 选择器显示的省名
     */
    @Override
    public String getPickerViewText() {
        // Called by the picker library for each province row.
        return title;
    }

    /**
     * 选中省份的编码，与 getCode 相同
     */
    public String getPickerArea() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<City> getCity() {
        return city;
    }

    public void setCity(List<City> city) {
        this.city = city;
    }

    /**
     * 城市
     */
    public static class City {
        private String title;
        private String code;

        /**
         * City has no picker text of its own; its title and code are read through getters.
         */
        public City() {
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
