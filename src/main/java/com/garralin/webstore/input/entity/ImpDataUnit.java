/*
 * Holds a plugin's record of one unit of a task: the owning task, a name, a code and a path, with
 * plain getters and setters and no logic.
 */
package com.garralin.webstore.input.entity;

/**
 * Unit record kept by a plugin; its id is the id of the matching task unit.
 */
public class ImpDataUnit {
    private Long id;

    private Long taskId;

    private String name;

    private String code;

    /**
     * Path of the unit as a whole; each data item under the unit keeps a path of its own.
     */
    private String path;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
