package com.zensatra.drivermodule.model;

import java.util.List;

/**
 * A job requirement or driver option, such as a child seat. Setters return this.
 */
public class OptionObject extends ObjectBase {

    private Integer optionId;
    private String name;
    private String alternateName;

    public Integer getOptionId() {
        return optionId;
    }

    public OptionObject setOptionId(Integer optionId) {
        this.optionId = optionId;
        return this;
    }

    public String getName() {
        return name;
    }

    public OptionObject setName(String name) {
        this.name = name;
        return this;
    }

    public String getAlternateName() {
        return alternateName;
    }

    public OptionObject setAlternateName(String alternateName) {
        this.alternateName = alternateName;
        return this;
    }

    public static Integer[] getOptionIds(List<OptionObject> options) {
        Integer[] ids = new Integer[options.size()];
        for (int i = 0; i < options.size(); i++) {
            ids[i] = options.get(i).getOptionId();
        }
        return ids;
    }

    /**
     * Joins the alternate names with a comma, as JobObject joins car type names.
     */
    public static String getDelimitedOptionAlternateNames(List<OptionObject> options) {
        String names = "";
        for (int i = 0; i < options.size(); i++) {
            names += (i > 0 ? "," : "") + options.get(i).getAlternateName();
        }
        return names;
    }
}
