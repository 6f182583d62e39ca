package app.ui.listeners

import app.registration.net.RealmHelper
import com.braneto.gooddealgps.network.retrofit.results.AddDVIRResults
import com.braneto.gooddealgps.ui.activities.NewOrEditDVIRActivity
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import app.event.EventBase
import app.event.Dvir
import app.event.Event
import app.event.LogBase
import java.util.concurrent.atomic.AtomicBoolean
import app.belrovan.LogsFragment
import app.event2.AddDVIRFinishedEvent
import app.event2.ChangeEventsState

/**
 * Each override reads primary, secondary and tertiary as different types depending on which one
 * runs and on mode. Building an instance with the wrong mode for its arguments throws
 * ClassCastException at the first cast.
 */
class MultiTask (val primary: Any?, val secondary: Any?, val tertiary: Any?, val mode: Int)
    :  io.realm.Realm.Transaction,
       Continuation<Any?, Any?> {

    override fun execute(realm: io.realm.Realm){
        when( mode ){
            0 -> {
                val addActivity = primary as NewOrEditDVIRActivity
                val categories1 = secondary as io.realm.RealmList<EventBase>
                val categories2 = tertiary as io.realm.RealmList<EventBase>
                var dvir : Dvir? = null

                when {
                    addActivity.isNewDvir -> {
                        val realmDB = addActivity.realm
                        dvir = realmDB.createObject(Dvir::class.java)
                        dvir?.setDvirId( 0 )
                    }
                    com.bumptech.glide.d_2.L(addActivity) -> {
                        val realmDB = addActivity.realm
                        dvir = RealmHelper.findById( addActivity.dvirId, realmDB.where(Dvir::class.java), "dvirId" ) as Dvir?
                    }
                    else -> {
                        val list = addActivity.log?.getDvirList()
                        val countList = list?.size ?: 0
                        val position = addActivity.intent.getIntExtra("com.braneto.gooddeal.gps.POSITION_DVIR", 0)
                        // Falls back to the database lookup when the log has no list, the list is
                        // empty, or the intent position is past the end. The position defaults to
                        // 0 when the extra is absent.
                        if (list == null || countList <= 0 || (position >= countList)) {
                            val realmDB = addActivity.realm
                            dvir = RealmHelper.findById( addActivity.dvirId, realmDB.where(Dvir::class.java), "dvirId" ) as Dvir?
                        } else {
                            dvir = list[position] as Dvir
                        }
                    }
                }

                if (dvir != null) {
                    dvir.setCarrierName( addActivity.carrierName );
                    dvir.setType( addActivity.formType );
                    dvir.setTextLocation( addActivity.location );
                    dvir.setOdometer( addActivity.odometer );
                    dvir.setIdVehicle( addActivity.vehicleId );
                    dvir.setTime( addActivity.time );
                    dvir.setLongitude( addActivity.distanceUnit );
                    dvir.setLatitude( addActivity.volumeUnit );
                    dvir.setVehicleDefects( categories1 );
                    dvir.setTrailers( addActivity.notes );
                    dvir.setTrailerDefects( categories2 );
                    dvir.setDefectsCorrected( addActivity.trailerInspected );
                    dvir.setDefectsNeedNotBeCorrected( addActivity.certified );
                    dvir.setSignatureDriver( addActivity.driverSignature );
                    dvir.setSignatureMechanic( addActivity.coDriverSignature );
                }

                if (addActivity.log != null) {
                    run setDvirList@{
                        // Only a new DVIR is appended. An edited one was taken from the database
                        // or from this same list.
                        if (addActivity.isNewDvir && dvir != null) {
                            val dvirList = addActivity.logEntries
                            dvirList.add(dvir)
                            // Writes the list into the managed log: the stored list is cleared and
                            // refilled in dvirList order.
                            val storedList = addActivity.log!!.getDvirList() as io.realm.RealmList<Dvir?>
                            storedList.clear()
                            storedList.addAll(dvirList)
                        }
                    }
                    // Runs whenever a log exists, even if no dvir was found or the list write was
                    // skipped above.
                    addActivity.log!!.setSyncDvir( false )
                }
            }
            2 -> {
                val logsFragment = tertiary as LogsFragment
                val logBase = primary as LogBase?
                logBase?.let {
                    val changeEventsState = secondary as ChangeEventsState
                    if (!changeEventsState.success && !changeEventsState.loading)
                    {
                        logBase.getEvents().deleteAllFromRealm()
                        val realmDB = logsFragment.realmDB
                        val idEvents = logBase.getIdLog()
                        val events = realmDB.where(Event::class.java)
                            .equalTo( "idLog", idEvents ).findAll()
                        if( events.size > 0 ) events.deleteAllFromRealm();
                    }
                }
            }
            else -> {
                val event = secondary as AddDVIRFinishedEvent
                val logsFragment = tertiary as LogsFragment
                val dvir = primary as Dvir?
                if (dvir != null) {
                    val results: AddDVIRResults? = event.result
                    dvir.setDvirId(if (results != null) results.dvirId else 0L)
                }

                val realmDB = logsFragment.realmDB
                val logBase = RealmHelper.findById( event.addDVIRBody.idLog, realmDB.where(LogBase::class.java), "idLog") as LogBase?
                logBase?.setSyncDvir( true );
            }
        }
    }

    /**
     * Passes the outcome of in to the completion source: success goes through setResult, a
     * non-null failure through setException. In any other case, getAndSet(true) returns the
     * previous flag. So the first such call only sets the flag, and only later calls cancel the
     * token source. The return value is always a completed task with a null result.
     */
    override fun then(`in`: Task<Any?>): Any? {
        val completionSource = primary as TaskCompletionSource<Any?>
        if (`in`.isSuccessful) {
            completionSource.setResult(`in`.result)
        } else if (`in`.exception != null) {
            completionSource.setException(`in`.exception!!)
        } else if ((secondary as AtomicBoolean).getAndSet(true)) {
            (tertiary as CancellationTokenSource).cancel()
        }
        return Tasks.forResult(null)
    }
}
