/*
 * Realm model of one carrier driver: an id plus first and last names, kept in public fields with
 * plain getters and setters. No primary key is declared, so rows with the same driverId can
 * coexist.
 */
package app.event;

import io.realm.RealmObject;

/** A driver of the carrier (DriverModel), listed for choosing a co-driver. */
public class DriverRecord extends RealmObject {
    public String driverId;
    public String firstName;
    public String lastName;

    /**
     * Realm creates instances through this public no-argument constructor.
     */
    public DriverRecord() {
    }

    public String getDriverId() { return driverId; }
    public void setDriverId(String driverId) { this.driverId = driverId; }

    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }

    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
}
