package model;

/**
 * A row of the vehicle list (VehiclesActivity). vehicleCompanyNo is the power unit number;
 * usedByDriver names the driver holding an unavailable vehicle and may be null.
 */
public final class VehicleItem {
    public final long idVehicle;
    public final String plateNumber;
    public final String vehicleCompanyNo;
    public final String vin;
    public final boolean available;
    public final String usedByDriver;

    public VehicleItem(long idVehicle, String plateNumber, String vehicleCompanyNo, String vin, boolean available,
                       String usedByDriver) {
        this.idVehicle = idVehicle;
        this.plateNumber = plateNumber;
        this.vehicleCompanyNo = vehicleCompanyNo;
        this.vin = vin;
        this.available = available;
        this.usedByDriver = usedByDriver;
    }
}
