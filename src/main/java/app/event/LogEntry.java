/*
 * Realm model whose public fields can also be read through alias getters. getId and getVehicleId
 * return idVehicle, and getName, getDisplayName and getVehicleNumber return plateNumber.
 * getCounter and setCounter read and write sequenceNumber, so one stored value answers to
 * whichever name a caller uses.
 */
package app.event;

import io.realm.RealmObject;

/**
 * A vehicle used in a daily log (an element of LogBase.vehicles), with the fields of VehicleModel.
 * The plate number is the name the screens show.
 */
public class LogEntry extends RealmObject {
    public long idVehicle;
    public String plateNumber;
    public String vin;
    public String powerUnitNumber;
    public int mileageSource;
    public int sequenceNumber;

    /**
     * Realm creates instances through a public no-argument constructor, so this one has to stay
     * even though nothing here calls it.
     */
    public LogEntry() {
    }

    public long getIdVehicle() { return idVehicle; }
    public void setIdVehicle(long idVehicle) { this.idVehicle = idVehicle; }
    public long getId() { return idVehicle; }
    public long getVehicleId() { return idVehicle; }

    public String getPlateNumber() { return plateNumber; }
    public void setPlateNumber(String plateNumber) { this.plateNumber = plateNumber; }
    public String getName() { return plateNumber; }
    public String getDisplayName() { return plateNumber; }
    public String getVehicleNumber() { return plateNumber; }

    public String getVin() { return vin; }
    public void setVin(String vin) { this.vin = vin; }

    public String getPowerUnitNumber() { return powerUnitNumber; }
    public void setPowerUnitNumber(String powerUnitNumber) { this.powerUnitNumber = powerUnitNumber; }

    public int getMileageSource() { return mileageSource; }
    public void setMileageSource(int mileageSource) { this.mileageSource = mileageSource; }

    public int getSequenceNumber() { return sequenceNumber; }
    public void setSequenceNumber(int sequenceNumber) { this.sequenceNumber = sequenceNumber; }
    /**
     * These share sequenceNumber with the accessors above, so setCounter(5) makes
     * getSequenceNumber() return 5.
     */
    public int getCounter() { return sequenceNumber; }
    public void setCounter(int counter) { this.sequenceNumber = counter; }
}
