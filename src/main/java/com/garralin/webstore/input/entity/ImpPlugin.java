/*
 * Holds one catalogue entry of an import plugin: its name, group, the class to load and a
 * description, with plain getters and setters.
 */
package com.garralin.webstore.input.entity;

/**
 * One import plugin of the catalogue; className names the plugin class to instantiate.
 */
public class ImpPlugin {
    private Long id;

    private String name;

    /**
     * group and desc are SQL keywords, so mappings of these columns may need quoting.
     */
    private String group;

    private String className;

    private String desc;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
