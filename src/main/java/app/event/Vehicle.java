/*
 * Realm model of a vehicle that adds an availability flag and a driver field to the id, plate,
 * unit and VIN fields. getId and getVehicleId mirror idVehicle, getName, getDisplayName and
 * getVehicleName mirror plateNumber, and getUnitNumber mirrors powerUnitNumber. Unlike in
 * LogEntry, counter is a field of its own rather than an alias.
 */
package app.event;

import io.realm.RealmObject;

/**
 * A vehicle of the carrier, kept for choosing one offline. counter holds the vehicle's sequence
 * number. The plate number is the name the screens show.
 */
public class Vehicle extends RealmObject {
    public long idVehicle;
    public String plateNumber;
    public String powerUnitNumber;
    public String vin;
    public boolean available;
    public String usedByDriver;
    public int counter;

    /**
     * Kept public and empty because Realm creates instances through a no-argument constructor.
     */
    public Vehicle() {
    }

    public long getIdVehicle() { return idVehicle; }
    public void setIdVehicle(long idVehicle) { this.idVehicle = idVehicle; }
    public long getId() { return idVehicle; }
    public long getVehicleId() { return idVehicle; }

    public String getPlateNumber() { return plateNumber; }
    public void setPlateNumber(String plateNumber) { this.plateNumber = plateNumber; }
    public String getName() { return plateNumber; }
    public String getDisplayName() { return plateNumber; }
    public String getVehicleName() { return plateNumber; }

    public String getPowerUnitNumber() { return powerUnitNumber; }
    public void setPowerUnitNumber(String powerUnitNumber) { this.powerUnitNumber = powerUnitNumber; }
    /**
     * Same value as getPowerUnitNumber, so setPowerUnitNumber changes what both return.
     */
    public String getUnitNumber() { return powerUnitNumber; }

    public String getVin() { return vin; }
    public void setVin(String vin) { this.vin = vin; }

    public boolean isAvailable() { return available; }
    public void setAvailable(boolean available) { this.available = available; }

    public String getUsedByDriver() { return usedByDriver; }
    public void setUsedByDriver(String usedByDriver) { this.usedByDriver = usedByDriver; }

    public int getCounter() { return counter; }
    public void setCounter(int counter) { this.counter = counter; }
}
