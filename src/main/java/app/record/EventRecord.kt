package app.record

/**
 * A duty status event copied out of Realm (EventLogUtils.toEventRecord) so the edited-log chart can
 * close each segment: endMillis and minutes are set from the next event's start. Ordered by start
 * time, like Event.
 */
class EventRecord(
    idEvent: Long,
    eventType: Int,
    useWaitingTimeException: Boolean,
    userId: String,
    createdBy: String,
    var startMillis: Long,
    var endMillis: Long,
    var minutes: Int,
    originCode: Int,
    statusCode: Int,
    diagnosticCode: String,
    eventDataCheckValue: String,
    accumulatedVehicleMiles: Int,
    elapsedEngineHours: Float,
    longitude: String,
    latitude: String,
    val label: String,
    val note: String
) : Comparable<EventRecord> {
    private val id = idEvent
    private val waitingTime = useWaitingTimeException
    val code = eventType
    val stopCount = originCode
    val elapsedMillis = accumulatedVehicleMiles.toLong()
    val speed = elapsedEngineHours

    fun getEventId() = id

    fun isEnabled() = waitingTime

    fun getDurationMinutes() = minutes

    override fun compareTo(other: EventRecord) = startMillis.compareTo(other.startMillis)
}
