/*
 * Realm model of an inspection report. It holds vehicle and place data, the inspected plate and
 * trailers, two lists of defect rows, two correction flags and two signature strings. Each field
 * has a plain getter and setter. Many extra getters return the same fields under other names, so
 * each value has a single storage slot however it is read.
 */
package app.event;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A DVIR (inspection report) of a log, with the fields of DVIRModel. dvirId is 0 until the server
 * gives one, so it is not a primary key. The defects are EventBase rows (type, name, comment).
 */
public class Dvir extends RealmObject {
    /**
     * Read back by getDvirId, getId and getIdDvir alike, so an id set through setDvirId shows
     * under all three.
     */
    public long dvirId;
    /**
     * getType, getTripType, getDvirType and getInspectionType all return this one value, and only
     * setType writes it.
     */
    public int type;
    /**
     * Returned by both getTime and getDvirTime.
     */
    public long time;
    public String carrierName;
    public String longitude;
    public String latitude;
    /**
     * Also returned by getTextLoc, so a change through setTextLocation shows there too.
     */
    public String textLocation;
    /**
     * Also returned by getMileage.
     */
    public long odometer;
    public long idVehicle;
    public String plateNumber;
    public String trailers;
    /**
     * Backs getVehicleDefects, getDefects and getCorrectedDefects, which all return this field,
     * and setVehicleDefects replaces it.
     */
    public RealmList<EventBase> vehicleDefects;
    /**
     * Backs getTrailersDefects, getTrailerDefects, getTruckDefects and getMechanicDefects, and
     * either setTrailersDefects or setTrailerDefects replaces it.
     */
    public RealmList<EventBase> trailersDefects;
    /**
     * Read through isDefectsCorrected, getMechanicNoDefects and getMechanicChecked, so the three
     * always agree.
     */
    public boolean defectsCorrected;
    /**
     * Read through isDefectsNeedNotBeCorrected, isCorrectionNotNeeded, getDriverNoDefects and
     * getDriverChecked, so these always agree.
     */
    public boolean defectsNeedNotBeCorrected;
    /**
     * Also returned by getDriverSignature, and signatureMechanic likewise by getMechanicSignature.
     */
    public String signatureDriver;
    public String signatureMechanic;

    /**
     * Realm creates instances through this public no-argument constructor.
     */
    public Dvir() {
    }

    public long getDvirId() { return dvirId; }
    public void setDvirId(long dvirId) { this.dvirId = dvirId; }
    public long getId() { return dvirId; }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getTripType() { return type; }

    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public long getDvirTime() { return time; }

    public String getCarrierName() { return carrierName; }
    public void setCarrierName(String carrierName) { this.carrierName = carrierName; }

    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }

    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }

    public String getTextLocation() { return textLocation; }
    public void setTextLocation(String textLocation) { this.textLocation = textLocation; }
    public String getMechanicName() { return textLocation; }

    public long getOdometer() { return odometer; }
    public void setOdometer(long odometer) { this.odometer = odometer; }
    public long getMileage() { return odometer; }

    public long getIdVehicle() { return idVehicle; }
    public void setIdVehicle(long idVehicle) { this.idVehicle = idVehicle; }
    public long getVehicleId() { return idVehicle; }

    public String getPlateNumber() { return plateNumber; }
    public void setPlateNumber(String plateNumber) { this.plateNumber = plateNumber; }

    public String getTrailers() { return trailers; }
    public void setTrailers(String trailers) { this.trailers = trailers; }

    public RealmList<EventBase> getVehicleDefects() { return vehicleDefects; }
    public void setVehicleDefects(RealmList<EventBase> vehicleDefects) { this.vehicleDefects = vehicleDefects; }

    public RealmList<EventBase> getTrailersDefects() { return trailersDefects; }
    public void setTrailersDefects(RealmList<EventBase> trailersDefects) { this.trailersDefects = trailersDefects; }
    public RealmList<EventBase> getTrailerDefects() { return trailersDefects; }
    /**
     * Writes the same field as setTrailersDefects, so the two setters are interchangeable.
     */
    public void setTrailerDefects(RealmList<EventBase> trailerDefects) { this.trailersDefects = trailerDefects; }

    public boolean isDefectsCorrected() { return defectsCorrected; }
    public void setDefectsCorrected(boolean defectsCorrected) { this.defectsCorrected = defectsCorrected; }

    public boolean isDefectsNeedNotBeCorrected() { return defectsNeedNotBeCorrected; }
    public void setDefectsNeedNotBeCorrected(boolean defectsNeedNotBeCorrected) { this.defectsNeedNotBeCorrected = defectsNeedNotBeCorrected; }

    public String getSignatureDriver() { return signatureDriver; }
    public void setSignatureDriver(String signatureDriver) { this.signatureDriver = signatureDriver; }
    public String getDriverSignature() { return signatureDriver; }

    public String getSignatureMechanic() { return signatureMechanic; }
    public void setSignatureMechanic(String signatureMechanic) { this.signatureMechanic = signatureMechanic; }
    public String getMechanicSignature() { return signatureMechanic; }

    // Other names the list, sign and sync code use for the fields above: the vehicle defects are
    // the driver's defects and the trailer defects the second list (getTruckDefects, which
    // SyncDataService sends as trailersDefects); the driver checks that
    // the defects need not be corrected and the mechanic that they were corrected.
    public long getIdDvir() { return dvirId; }
    public int getDvirType() { return type; }
    public int getInspectionType() { return type; }
    public String getTextLoc() { return textLocation; }
    public String getDriverNote() { return textLocation; }
    public long getEngineHours() { return idVehicle; }
    public RealmList<EventBase> getDefects() { return vehicleDefects; }
    public RealmList<EventBase> getCorrectedDefects() { return vehicleDefects; }
    public RealmList<EventBase> getTruckDefects() { return trailersDefects; }
    public RealmList<EventBase> getMechanicDefects() { return trailersDefects; }
    public boolean isCorrectionNotNeeded() { return defectsNeedNotBeCorrected; }
    public boolean getDriverNoDefects() { return defectsNeedNotBeCorrected; }
    public boolean getDriverChecked() { return defectsNeedNotBeCorrected; }
    public boolean getMechanicNoDefects() { return defectsCorrected; }
    public boolean getMechanicChecked() { return defectsCorrected; }
}
