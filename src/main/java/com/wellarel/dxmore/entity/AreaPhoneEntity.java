package com.wellarel.dxmore.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite row in the "areaPhone" table: one local number segment (the first 7 digits of a mobile
 * number) of the user's city, from task/areaList.
 */
@DatabaseTable(tableName = "areaPhone")
public class AreaPhoneEntity {

    @DatabaseField(columnName = "id", generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "cityCode")
    private String cityCode;

    /**
     * Looked up by the first 7 digits of a number, hence the index.
     */
    @DatabaseField(columnName = "segment", index = true)
    private String segment;

    /**
     * Needed by ORMLite to build rows read from the table.
     */
    public AreaPhoneEntity() {
    }

    public AreaPhoneEntity(String cityCode, String segment) {
        this.cityCode = cityCode;
        this.segment = segment;
    }

    public String getCityCode() {
        return cityCode;
    }
}
