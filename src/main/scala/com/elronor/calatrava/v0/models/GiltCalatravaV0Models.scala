/*
 * Defines the immutable records the API exchanges (auth, bridges, databases, change and log
 * events, users and their forms) plus three string-backed enumerations. Bridge nests Table,
 * Trigger, AwsSink and Status. Each enumeration builds a private case-insensitive lookup from its
 * all list. apply falls back to UNDEFINED for unknown text, while fromString returns None.
 */
package com.elronor.calatrava.v0.models {
  import org.joda.time.DateTime

  case class Auth(
    token: String,
    expires: DateTime
  )

  case class AwsSink(
    kinesisStreamName: String,
    kinesisEndpoint: String,
    s3BucketName: String,
    iamRoleArn: String
  )

  /**
   * pagerDutyServiceKey is the only field with a default, so a Bridge needs every other field
   * given at construction.
   */
  case class Bridge(
    id: String,
    databaseId: String,
    source: com.elronor.calatrava.v0.models.Table,
    trigger: com.elronor.calatrava.v0.models.Trigger,
    log: com.elronor.calatrava.v0.models.Table,
    sink: com.elronor.calatrava.v0.models.AwsSink,
    status: com.elronor.calatrava.v0.models.Status,
    pagerDutyServiceKey: _root_.scala.Option[String] = None
  )

  /**
   * Holds Bridge's fields without id, trigger and status.
   */
  case class BridgeForm(
    databaseId: String,
    source: com.elronor.calatrava.v0.models.Table,
    log: com.elronor.calatrava.v0.models.Table,
    sink: com.elronor.calatrava.v0.models.AwsSink,
    pagerDutyServiceKey: _root_.scala.Option[String] = None
  )

  /**
   * Only id and timestamp are required; entityKey and both JSON snapshots default to None, so a
   * change event may carry neither a before nor an after state.
   */
  case class ChangeEvent(
    id: String,
    entityKey: _root_.scala.Option[String] = None,
    beforeJson: _root_.scala.Option[String] = None,
    afterJson: _root_.scala.Option[String] = None,
    timestamp: DateTime
  )

  case class Database(
    id: String,
    organizationId: String,
    connectionString: String,
    user: String,
    password: String,
    dbType: com.elronor.calatrava.v0.models.DbType
  )

  case class DatabaseForm(
    organizationId: String,
    connectionString: String,
    user: String,
    password: String,
    dbType: com.elronor.calatrava.v0.models.DbType
  )

  case class Error(
    code: String,
    message: String
  )

  case class Healthcheck(
    status: String
  )

  case class Info(
    name: String,
    version: String,
    scalaVersion: String,
    sbtVersion: String
  )

  /**
   * totalCount and filterCount are plain fields set by the caller; nothing here ties either of
   * them to entries.size.
   */
  case class LogEntriesResult(
    entries: Seq[com.elronor.calatrava.v0.models.LogEntry],
    totalCount: Int,
    filterCount: Int
  )

  case class LogEntry(
    id: String,
    timestamp: DateTime,
    level: com.elronor.calatrava.v0.models.LogLevel,
    message: String,
    before: _root_.scala.Option[String] = None,
    after: _root_.scala.Option[String] = None
  )

  case class LoginForm(
    email: String,
    password: String
  )

  case class Organization(
    id: String,
    name: String
  )

  case class PasswordResetForm(
    password: String,
    token: String
  )

  /**
   * Both fields default to None, and nothing here requires either or both of them to be set.
   */
  case class SinkEvent(
    event: _root_.scala.Option[com.elronor.calatrava.v0.models.ChangeEvent] = None,
    eventObjectKey: _root_.scala.Option[String] = None
  )

  case class Table(
    schema: String,
    name: String
  )

  case class Trigger(
    enableCode: String,
    disableCode: String
  )

  case class User(
    firstName: String,
    lastName: String,
    email: String
  )

  case class UserCreateForm(
    firstName: String,
    lastName: String,
    password: String,
    confirmationToken: String
  )

  case class UserEmailForm(
    email: String
  )

  /**
   * Every field is optional, so an all-None form is a valid value.
   */
  case class UserUpdateForm(
    firstName: _root_.scala.Option[String] = None,
    lastName: _root_.scala.Option[String] = None,
    password: _root_.scala.Option[String] = None
  )

  sealed trait DbType

  object DbType {

    /**
     * This toString is the name used for lookup. Because byName lowercases it, "POSTGRES92+"
     * resolves here, but "postgres92" without the plus does not.
     */
    case object Postgres92 extends DbType { override def toString = "postgres92+" }

    /**
     * UNDEFINED holds values that match none of the known values;
     * apply falls back to it.
     */
    case class UNDEFINED(override val toString: String) extends DbType

    /**
     * all returns a list of all the valid, known values.
     */
    val all = Seq(Postgres92)

    /**
     * Built once from all when the object initialises, keyed by each value's lowercased toString;
     * only values listed in all can be found.
     */
    private[this]
    val byName = all.map(x => x.toString.toLowerCase -> x).toMap

    /**
     * DbType("MySQL") finds no key for "mysql", so it returns UNDEFINED("MySQL"). The original
     * casing is kept as its toString.
     */
    def apply(value: String): DbType = fromString(value).getOrElse(UNDEFINED(value))

    def fromString(value: String): _root_.scala.Option[DbType] = byName.get(value.toLowerCase)

  }

  sealed trait LogLevel

  object LogLevel {

    case object Debug extends LogLevel { override def toString = "debug" }
    /**
     * Inside this object, Info and Error name these case objects, not the top-level Info and Error
     * case classes.
     */
    case object Info extends LogLevel { override def toString = "info" }
    case object Warn extends LogLevel { override def toString = "warn" }
    case object Error extends LogLevel { override def toString = "error" }

    /**
     * UNDEFINED holds values that match none of the known values;
     * apply falls back to it.
     */
    case class UNDEFINED(override val toString: String) extends LogLevel

    /**
     * all returns a list of all the valid, known values.
     */
    val all = Seq(Debug, Info, Warn, Error)

    private[this]
    val byName = all.map(x => x.toString.toLowerCase -> x).toMap

    /**
     * LogLevel("WARN") lowercases to "warn" and returns Warn, while LogLevel("trace") returns
     * UNDEFINED("trace").
     */
    def apply(value: String): LogLevel = fromString(value).getOrElse(UNDEFINED(value))

    def fromString(value: String): _root_.scala.Option[LogLevel] = byName.get(value.toLowerCase)

  }

  sealed trait Status

  object Status {

    case object Enabled extends Status { override def toString = "enabled" }
    case object Disabled extends Status { override def toString = "disabled" }

    /**
     * UNDEFINED holds values that match none of the known values;
     * apply falls back to it.
     */
    case class UNDEFINED(override val toString: String) extends Status

    /**
     * all returns a list of all the valid, known values.
     */
    val all = Seq(Enabled, Disabled)

    private[this]
    val byName = all.map(x => x.toString.toLowerCase -> x).toMap

    /**
     * Status("Enabled") yields Enabled, while Status.fromString("paused") yields None and
     * Status("paused") yields UNDEFINED("paused").
     */
    def apply(value: String): Status = fromString(value).getOrElse(UNDEFINED(value))

    def fromString(value: String): _root_.scala.Option[Status] = byName.get(value.toLowerCase)

  }
}
