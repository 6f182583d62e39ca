/*
 * Declares the server endpoints as a Retrofit interface, which ApiClient turns into a working
 * implementation with retrofit.create. Each method returns an unstarted Call: nothing is sent
 * until execute or enqueue, and a Call runs only once unless cloned. GET methods carry their
 * inputs as query parameters, mostly a token and user id. POST methods send one body object that
 * the Gson converter writes as JSON, and replies are parsed into the declared results type the
 * same way. A path starting with "/" resolves from the host root of the base URL.
 */
package app.currentdata;

import com.braneto.gooddealgps.network.retrofit.request.body.AcceptUnAssignEventsBody;
import com.braneto.gooddealgps.network.retrofit.request.body.AddDVIRBody;
import com.braneto.gooddealgps.network.retrofit.request.body.AddFuelCostBody;
import com.braneto.gooddealgps.network.retrofit.request.body.AnnotateEventBody;
import com.braneto.gooddealgps.network.retrofit.request.body.ApproveEditedLogBody;
import com.braneto.gooddealgps.network.retrofit.request.body.ChangeEventsBody;
import com.braneto.gooddealgps.network.retrofit.request.body.ChangePasswordBody;
import com.braneto.gooddealgps.network.retrofit.request.body.CreateAccountBody;
import com.braneto.gooddealgps.network.retrofit.request.body.DeleteDVIRBody;
import com.braneto.gooddealgps.network.retrofit.request.body.DeleteFuelCostBody;
import com.braneto.gooddealgps.network.retrofit.request.body.EditAccountBody;
import com.braneto.gooddealgps.network.retrofit.request.body.EditDVIRBody;
import com.braneto.gooddealgps.network.retrofit.request.body.EditFormBody;
import com.braneto.gooddealgps.network.retrofit.request.body.EditFuelCostBody;
import com.braneto.gooddealgps.network.retrofit.request.body.EditLogsSettingBody;
import com.braneto.gooddealgps.network.retrofit.request.body.LoginBody;
import com.braneto.gooddealgps.network.retrofit.request.body.ReassignDrivingBody;
import com.braneto.gooddealgps.network.retrofit.request.body.ReleaseVehicleBody;
import com.braneto.gooddealgps.network.retrofit.request.body.ResetPasswordBody;
import com.braneto.gooddealgps.network.retrofit.request.body.SelectVehicleBody;
import com.braneto.gooddealgps.network.retrofit.request.body.SendLogsByEmailBody;
import com.braneto.gooddealgps.network.retrofit.request.body.SendLogsByWebServicesBody;
import com.braneto.gooddealgps.network.retrofit.request.body.SendLogsByWebServicesWithAllEventsTestBody;
import com.braneto.gooddealgps.network.retrofit.request.body.SetAdverseDrivingExceptionBody;
import com.braneto.gooddealgps.network.retrofit.request.body.SetDrivingConditionsBody;
import com.braneto.gooddealgps.network.retrofit.request.body.SetEventsInactiveBody;
import com.braneto.gooddealgps.network.retrofit.request.body.SetPushNotificationsBody;
import com.braneto.gooddealgps.network.retrofit.request.body.SetShortHaulExceptionBody;
import com.braneto.gooddealgps.network.retrofit.request.body.SignLogBody;
import com.braneto.gooddealgps.network.retrofit.request.body.SwitchDriversBody;
import com.braneto.gooddealgps.network.retrofit.request.body.UpdateRegistrationTokenBody;
import com.braneto.gooddealgps.network.retrofit.results.AcceptUnAssignEventsResults;
import com.braneto.gooddealgps.network.retrofit.results.AddDVIRResults;
import com.braneto.gooddealgps.network.retrofit.results.AddFuelCostResults;
import com.braneto.gooddealgps.network.retrofit.results.ApproveEditedLogResults;
import com.braneto.gooddealgps.network.retrofit.results.BaseResults;
import com.braneto.gooddealgps.network.retrofit.results.ChangeEventResults;
import com.braneto.gooddealgps.network.retrofit.results.CreateAccountResults;
import com.braneto.gooddealgps.network.retrofit.results.DriverLastStatusResults;
import com.braneto.gooddealgps.network.retrofit.results.EditDVIRResults;
import com.braneto.gooddealgps.network.retrofit.results.FindCarrierResults;
import com.braneto.gooddealgps.network.retrofit.results.GetCurrentDataResults;
import com.braneto.gooddealgps.network.retrofit.results.GetDriverSettingsResults;
import com.braneto.gooddealgps.network.retrofit.results.GetFuelCostsResults;
import com.braneto.gooddealgps.network.retrofit.results.GetLastDutyStatusEventResults;
import com.braneto.gooddealgps.network.retrofit.results.GetMaintenanceMessagesResults;
import com.braneto.gooddealgps.network.retrofit.results.LoginResults;
import com.braneto.gooddealgps.network.retrofit.results.LogsResults;
import com.braneto.gooddealgps.network.retrofit.results.ReassignDrivingResults;
import com.braneto.gooddealgps.network.retrofit.results.ReleaseVehicleResults;
import com.braneto.gooddealgps.network.retrofit.results.SelectVehicleResults;
import com.braneto.gooddealgps.network.retrofit.results.SendLogsByWebServicesResults;
import com.braneto.gooddealgps.network.retrofit.results.SignLogResults;
import com.braneto.gooddealgps.network.retrofit.results.VehicleResults;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * Adding and editing a DVIR return their own result types, while deleting one returns only
     * BaseResults.
     */
    @POST("/api/eldAddDVIR")
    Call<AddDVIRResults> addDvir(@Body AddDVIRBody body);

    /**
     * Token and user id go into the query string. Retrofit omits a query parameter whose String
     * value is null, so a null token is left out rather than sent as the text "null".
     */
    @GET("/api/eldLogout")
    Call<BaseResults> logout(@Query("token") String token, @Query("userId") String userId);

    @GET("/api/getLastDutyStatusEvent")
    Call<GetLastDutyStatusEventResults> getLastDutyStatusEvent(@Query("token") String token, @Query("userId") String userId);

    @POST("/api/annotateEvents")
    Call<BaseResults> annotateEvents(@Body AnnotateEventBody body);

    @POST("/api/eldEditFuelCost")
    Call<BaseResults> editFuelCost(@Body EditFuelCostBody body);

    /**
     * This shares its POST path and result type with sendLogsByWebServices below. Only the body
     * class differs, so the JSON sent depends on which body's fields Gson serializes.
     */
    @POST("/api/eldSendLogsByWebServices")
    Call<SendLogsByWebServicesResults> sendLogsByWebServicesWithAllEventsTest(@Body SendLogsByWebServicesWithAllEventsTestBody body);

    @POST("/api/setDrivingConditions")
    Call<BaseResults> setDrivingConditions(@Body SetDrivingConditionsBody body);

    @POST("/api/eldSetPushNotifications")
    Call<BaseResults> setPushNotifications(@Body SetPushNotificationsBody body);

    @POST("/api/eldReassignDriving")
    Call<ReassignDrivingResults> reassignDriving(@Body ReassignDrivingBody body);

    @POST("/api/eldDeleteDVIR")
    Call<BaseResults> deleteDvir(@Body DeleteDVIRBody body);

    @POST("/api/eldSetAdverseDrivingException")
    Call<BaseResults> setAdverseDrivingException(@Body SetAdverseDrivingExceptionBody body);

    @POST("/api/eldEditLogsSettings")
    Call<BaseResults> editLogsSetting(@Body EditLogsSettingBody body);

    @POST("/api/changePassword")
    Call<BaseResults> changePassword(@Body ChangePasswordBody body);

    @POST("/api/eldEditForm")
    Call<BaseResults> editForm(@Body EditFormBody body);

    @POST("/api/eldSignLog")
    Call<SignLogResults> signLog(@Body SignLogBody body);

    @POST("/api/eldApproveEditedLog")
    Call<ApproveEditedLogResults> approveEditedLog(@Body ApproveEditedLogBody body);

    /**
     * appVersion is a primitive int, so unlike the String parameters it is always present; 42 is
     * sent as appVersion=42.
     */
    @GET("/api/eldDriverLastStatus")
    Call<DriverLastStatusResults> getDriverLastStatus(@Query("token") String token, @Query("userId") String userId, @Query("appVersion") int appVersion);

    @GET("/api/eldVehicles")
    Call<VehicleResults> getVehicles(@Query("token") String token, @Query("userId") String userId);

    @POST("/api/eldSendLogsByEmail")
    Call<BaseResults> sendLogsByEmail(@Body SendLogsByEmailBody body);

    @POST("/api/eldAddFuelCost")
    Call<AddFuelCostResults> addFuelCost(@Body AddFuelCostBody body);

    @POST("/api/resetPassword")
    Call<BaseResults> resetPassword(@Body ResetPasswordBody body);

    /**
     * This is the only GET here without a token or user id. The carrier is requested by the number
     * alone, written in decimal as usDotNumber.
     */
    @GET("/api/eldFindCarrier")
    Call<FindCarrierResults> findCarrier(@Query("usDotNumber") int usDotNumber);

    /**
     * vehicleId is a long written in decimal without separators, so 123456789012 goes out as
     * vehicleId=123456789012.
     */
    @GET("/api/getCurrentData")
    Call<GetCurrentDataResults> getCurrentData(@Query("token") String token, @Query("userId") String userId, @Query("vehicleId") long vehicleId);

    @POST("/api/eldDeleteFuelCost")
    Call<BaseResults> deleteFuelCost(@Body DeleteFuelCostBody body);

    /**
     * Like most POSTs here, this parses the reply as BaseResults, the shared type used wherever no
     * specific results class is declared.
     */
    @POST("/api/setEventsInactive")
    Call<BaseResults> setEventsInactive(@Body SetEventsInactiveBody body);

    @POST("/api/eldSendLogsByWebServices")
    Call<SendLogsByWebServicesResults> sendLogsByWebServices(@Body SendLogsByWebServicesBody body);

    @POST("/api/eldAcceptUnAssignEvents")
    Call<AcceptUnAssignEventsResults> acceptUnAssignEvents(@Body AcceptUnAssignEventsBody body);

    @POST("/api/eldReleaseVehicle")
    Call<ReleaseVehicleResults> releaseVehicle(@Body ReleaseVehicleBody body);

    @POST("/api/eldChangeEvents")
    Call<ChangeEventResults> changeEvents(@Body ChangeEventsBody body);

    @POST("/api/eldSetShortHaulException")
    Call<BaseResults> setShortHaulException(@Body SetShortHaulExceptionBody body);

    /**
     * This takes the same three query parameters as getDriverLastStatus, in the same order, but
     * parses the reply as LogsResults.
     */
    @GET("/api/eldGetLogs")
    Call<LogsResults> getLogs(@Query("token") String token, @Query("userId") String userId, @Query("appVersion") int appVersion);

    @POST("/api/switchDrivers")
    Call<BaseResults> switchDrivers(@Body SwitchDriversBody body);

    @GET("/api/getDriverSettings")
    Call<GetDriverSettingsResults> getDriverSettings(@Query("token") String token, @Query("userId") String userId);

    @POST("/api/updateRegId")
    Call<BaseResults> updateRegistrationToken(@Body UpdateRegistrationTokenBody body);

    @POST("/api/eldSelectVehicle")
    Call<SelectVehicleResults> selectVehicle(@Body SelectVehicleBody body);

    @POST("/api/eldCreateAccount")
    Call<CreateAccountResults> createAccount(@Body CreateAccountBody body);

    @GET("api/getMaintenanceMessages")
    Call<GetMaintenanceMessagesResults> getMaintenanceMessages(@Query("token") String token, @Query("userId") String userId);

    /**
     * Login credentials travel only in LoginBody. No method in this interface adds a header or
     * token by itself; each GET receives the token as an argument.
     */
    @POST("/api/eldLogin")
    Call<LoginResults> login(@Body LoginBody body);

    /**
     * Query parameters are appended in declared order, so take 20 and skip 40 end the URL with
     * &take=20&skip=40 after the token and user id.
     */
    @GET("/api/getFuelCosts")
    Call<GetFuelCostsResults> getFuelCosts(@Query("token") String token, @Query("userId") String userId, @Query("take") int take, @Query("skip") int skip);

    @POST("/api/eldEditAccount")
    Call<BaseResults> editAccount(@Body EditAccountBody body);

    /**
     * Editing a DVIR posts the full body and expects EditDVIRResults back, matching the typed
     * reply of addDvir.
     */
    @POST("/api/eldEditDVIR")
    Call<EditDVIRResults> editDvir(@Body EditDVIRBody body);
}
