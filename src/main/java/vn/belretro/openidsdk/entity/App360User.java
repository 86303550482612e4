/*
 * A read-only profile; with no setters, its fields can only be filled by reflection, such as JSON
 * mapping.
 */
package vn.belretro.openidsdk.entity;

public class App360User {
    private String id;
    private String name;
    private String email;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
