/*
 * Defines Play JSON Reads and Writes for the calatrava v0 models, in a package object so that
 * importing the json package brings them into implicit scope. Scalar converters come first: UUID
 * and Joda DateTime as strings, and DbType, LogLevel and Status through their string forms. Each
 * case-class format pairs one JSON key with each constructor parameter and converts through apply
 * and unapply. Because of that, key order must follow parameter order. Nested formats find one
 * another implicitly: Bridge uses Table, Trigger, AwsSink and Status, and SinkEvent uses
 * ChangeEvent.
 */
package com.elronor.calatrava.v0.models

package object json {

  import play.api.libs.json.{__, Json, JsString, Writes}
  import play.api.libs.json.Reads.traversableReads
  import play.api.libs.json.Writes.traversableWrites
  import com.github.nscala_time.time.Imports._
  import java.util.UUID

  /**
   * Reads the value as a JSON string, then parses it with UUID.fromString. A non-string value
   * yields a JsError. A string that is not a UUID makes fromString throw, and that exception
   * leaves the read instead of becoming a JsError.
   */
  private[v0] implicit val jsonReadsUUID = __.read[String].map(UUID.fromString)

  /**
   * Writes the canonical hyphenated lowercase form from UUID.toString, which UUID.fromString above
   * accepts again.
   */
  private[v0] implicit val jsonWritesUUID = new Writes[UUID] {
    def writes(x: UUID) = JsString(x.toString)
  }

  /**
   * The Joda ISO dateTimeParser accepts a date alone or a date with time and an optional offset,
   * so both "2015-03-01" and "2015-03-01T10:00:00+01:00" parse. A malformed string throws from
   * parseDateTime rather than giving a JsError.
   */
  private[v0] implicit val jsonReadsJodaDateTime = __.read[String].map { str =>
    import org.joda.time.format.ISODateTimeFormat.dateTimeParser
    dateTimeParser.parseDateTime(str)
  }

  /**
   * Prints the full ISO form with milliseconds and the offset of the value's own zone, for example
   * 2015-03-01T10:00:00.000+01:00. The reader above parses this output back.
   */
  private[v0] implicit val jsonWritesJodaDateTime = new Writes[DateTime] {
    def writes(x: DateTime) = {
      import org.joda.time.format.ISODateTimeFormat.dateTime
      JsString(dateTime.print(x))
    }
  }

  /**
   * Hands the raw string to DbType.apply. A round trip with the writer below holds only where
   * DbType's toString gives a string that apply maps back to the same value.
   */
  implicit val jsonReadsCalatravaDbType = __.read[String].map(DbType.apply)

  implicit val jsonWritesCalatravaDbType = new Writes[DbType] {
    def writes(x: DbType) = JsString(x.toString)
  }

  /**
   * Same string-to-enum pattern as DbType, going through LogLevel.apply and LogLevel.toString.
   */
  implicit val jsonReadsCalatravaLogLevel = __.read[String].map(LogLevel.apply)

  implicit val jsonWritesCalatravaLogLevel = new Writes[LogLevel] {
    def writes(x: LogLevel) = JsString(x.toString)
  }

  /**
   * Same pattern for Status. Bridge reads and writes its "status" key through this pair.
   */
  implicit val jsonReadsCalatravaStatus = __.read[String].map(Status.apply)

  implicit val jsonWritesCalatravaStatus = new Writes[Status] {
    def writes(x: Status) = JsString(x.toString)
  }

  import play.api.libs.functional.syntax._

  /**
   * These case-class formats are defs, not vals, so a format can use one defined further down, as
   * Bridge uses Table, without hitting an uninitialised val in package-object initialisation
   * order. "expires" goes through the private DateTime reader above.
   */
  implicit def jsonReadsCalatravaAuth: play.api.libs.json.Reads[Auth] = {
    (
      (__ \ "token").read[String] and
      (__ \ "expires").read[DateTime]
    )(Auth.apply _)
  }

  implicit def jsonWritesCalatravaAuth: play.api.libs.json.Writes[Auth] = {
    (
      (__ \ "token").write[String] and
      (__ \ "expires").write[DateTime]
    )(unlift(Auth.unapply _))
  }

  /**
   * All four keys are required strings in snake_case. A missing key fails the whole read with a
   * JsError that names the path.
   */
  implicit def jsonReadsCalatravaAwsSink: play.api.libs.json.Reads[AwsSink] = {
    (
      (__ \ "kinesis_stream_name").read[String] and
      (__ \ "kinesis_endpoint").read[String] and
      (__ \ "s3_bucket_name").read[String] and
      (__ \ "iam_role_arn").read[String]
    )(AwsSink.apply _)
  }

  implicit def jsonWritesCalatravaAwsSink: play.api.libs.json.Writes[AwsSink] = {
    (
      (__ \ "kinesis_stream_name").write[String] and
      (__ \ "kinesis_endpoint").write[String] and
      (__ \ "s3_bucket_name").write[String] and
      (__ \ "iam_role_arn").write[String]
    )(unlift(AwsSink.unapply _))
  }

  /**
   * Only pager_duty_service_key is optional: absent or null reads as None. Every other key is
   * required, and "source" and "log" both use the Table format.
   */
  implicit def jsonReadsCalatravaBridge: play.api.libs.json.Reads[Bridge] = {
    (
      (__ \ "id").read[String] and
      (__ \ "database_id").read[String] and
      (__ \ "source").read[Table] and
      (__ \ "trigger").read[Trigger] and
      (__ \ "log").read[Table] and
      (__ \ "sink").read[AwsSink] and
      (__ \ "status").read[Status] and
      (__ \ "pager_duty_service_key").readNullable[String]
    )(Bridge.apply _)
  }

  /**
   * writeNullable leaves the "pager_duty_service_key" key out when the value is None rather than
   * writing null, so this writer's output reads back through the reader above.
   */
  implicit def jsonWritesCalatravaBridge: play.api.libs.json.Writes[Bridge] = {
    (
      (__ \ "id").write[String] and
      (__ \ "database_id").write[String] and
      (__ \ "source").write[Table] and
      (__ \ "trigger").write[Trigger] and
      (__ \ "log").write[Table] and
      (__ \ "sink").write[AwsSink] and
      (__ \ "status").write[Status] and
      (__ \ "pager_duty_service_key").writeNullable[String]
    )(unlift(Bridge.unapply _))
  }

  /**
   * The form carries only database_id, source, log, sink and the optional key. It has no id,
   * trigger or status, so a Bridge JSON with those keys still reads here and the extra keys are
   * ignored.
   */
  implicit def jsonReadsCalatravaBridgeForm: play.api.libs.json.Reads[BridgeForm] = {
    (
      (__ \ "database_id").read[String] and
      (__ \ "source").read[Table] and
      (__ \ "log").read[Table] and
      (__ \ "sink").read[AwsSink] and
      (__ \ "pager_duty_service_key").readNullable[String]
    )(BridgeForm.apply _)
  }

  implicit def jsonWritesCalatravaBridgeForm: play.api.libs.json.Writes[BridgeForm] = {
    (
      (__ \ "database_id").write[String] and
      (__ \ "source").write[Table] and
      (__ \ "log").write[Table] and
      (__ \ "sink").write[AwsSink] and
      (__ \ "pager_duty_service_key").writeNullable[String]
    )(unlift(BridgeForm.unapply _))
  }

  /**
   * entity_key, before_json and after_json are optional plain strings, not nested objects. A JSON
   * object placed in before_json would fail as a non-string. The timestamp uses the ISO reader.
   */
  implicit def jsonReadsCalatravaChangeEvent: play.api.libs.json.Reads[ChangeEvent] = {
    (
      (__ \ "id").read[String] and
      (__ \ "entity_key").readNullable[String] and
      (__ \ "before_json").readNullable[String] and
      (__ \ "after_json").readNullable[String] and
      (__ \ "timestamp").read[DateTime]
    )(ChangeEvent.apply _)
  }

  implicit def jsonWritesCalatravaChangeEvent: play.api.libs.json.Writes[ChangeEvent] = {
    (
      (__ \ "id").write[String] and
      (__ \ "entity_key").writeNullable[String] and
      (__ \ "before_json").writeNullable[String] and
      (__ \ "after_json").writeNullable[String] and
      (__ \ "timestamp").write[DateTime]
    )(unlift(ChangeEvent.unapply _))
  }

  /**
   * Requires all six keys. db_type goes through the DbType string reader, so its accepted values
   * depend on DbType.apply.
   */
  implicit def jsonReadsCalatravaDatabase: play.api.libs.json.Reads[Database] = {
    (
      (__ \ "id").read[String] and
      (__ \ "organization_id").read[String] and
      (__ \ "connection_string").read[String] and
      (__ \ "user").read[String] and
      (__ \ "password").read[String] and
      (__ \ "db_type").read[DbType]
    )(Database.apply _)
  }

  implicit def jsonWritesCalatravaDatabase: play.api.libs.json.Writes[Database] = {
    (
      (__ \ "id").write[String] and
      (__ \ "organization_id").write[String] and
      (__ \ "connection_string").write[String] and
      (__ \ "user").write[String] and
      (__ \ "password").write[String] and
      (__ \ "db_type").write[DbType]
    )(unlift(Database.unapply _))
  }

  /**
   * The same keys as Database minus id, in the same order as DatabaseForm's constructor.
   */
  implicit def jsonReadsCalatravaDatabaseForm: play.api.libs.json.Reads[DatabaseForm] = {
    (
      (__ \ "organization_id").read[String] and
      (__ \ "connection_string").read[String] and
      (__ \ "user").read[String] and
      (__ \ "password").read[String] and
      (__ \ "db_type").read[DbType]
    )(DatabaseForm.apply _)
  }

  implicit def jsonWritesCalatravaDatabaseForm: play.api.libs.json.Writes[DatabaseForm] = {
    (
      (__ \ "organization_id").write[String] and
      (__ \ "connection_string").write[String] and
      (__ \ "user").write[String] and
      (__ \ "password").write[String] and
      (__ \ "db_type").write[DbType]
    )(unlift(DatabaseForm.unapply _))
  }

  /**
   * Fully qualified because a bare Error would resolve to java.lang.Error, which every Scala file
   * imports by default.
   */
  implicit def jsonReadsCalatravaError: play.api.libs.json.Reads[com.elronor.calatrava.v0.models.Error] = {
    (
      (__ \ "code").read[String] and
      (__ \ "message").read[String]
    )(com.elronor.calatrava.v0.models.Error.apply _)
  }

  implicit def jsonWritesCalatravaError: play.api.libs.json.Writes[com.elronor.calatrava.v0.models.Error] = {
    (
      (__ \ "code").write[String] and
      (__ \ "message").write[String]
    )(unlift(com.elronor.calatrava.v0.models.Error.unapply _))
  }

  /**
   * The and-builder needs at least two fields, so a one-field model maps a single read straight
   * into apply. {"status":"ok"} gives Healthcheck("ok").
   */
  implicit def jsonReadsCalatravaHealthcheck: play.api.libs.json.Reads[Healthcheck] = {
    (__ \ "status").read[String].map(Healthcheck.apply)
  }

  /**
   * Hand-written for the same one-field reason. The result is always an object with the single key
   * "status".
   */
  implicit def jsonWritesCalatravaHealthcheck: play.api.libs.json.Writes[Healthcheck] = new play.api.libs.json.Writes[Healthcheck] {
    def writes(x: Healthcheck) = Json.obj(
      "status" -> play.api.libs.json.Json.toJson(x.status)
    )
  }

  /**
   * Unlike the other models, these keys are camelCase (scalaVersion, sbtVersion). Clients must
   * send those exact spellings.
   */
  implicit def jsonReadsCalatravaInfo: play.api.libs.json.Reads[Info] = {
    (
      (__ \ "name").read[String] and
      (__ \ "version").read[String] and
      (__ \ "scalaVersion").read[String] and
      (__ \ "sbtVersion").read[String]
    )(Info.apply _)
  }

  implicit def jsonWritesCalatravaInfo: play.api.libs.json.Writes[Info] = {
    (
      (__ \ "name").write[String] and
      (__ \ "version").write[String] and
      (__ \ "scalaVersion").write[String] and
      (__ \ "sbtVersion").write[String]
    )(unlift(Info.unapply _))
  }

  /**
   * entries must be a JSON array whose elements each parse as LogEntry. The collection type is
   * named explicitly as scala.Seq to match the model. The two counts must be JSON numbers that fit
   * in an Int.
   */
  implicit def jsonReadsCalatravaLogEntriesResult: play.api.libs.json.Reads[LogEntriesResult] = {
    (
      (__ \ "entries").read(traversableReads[scala.Seq, LogEntry]) and
      (__ \ "total_count").read[Int] and
      (__ \ "filter_count").read[Int]
    )(LogEntriesResult.apply _)
  }

  /**
   * Writes entries as a JSON array, using the LogEntry writer for each element.
   */
  implicit def jsonWritesCalatravaLogEntriesResult: play.api.libs.json.Writes[LogEntriesResult] = {
    (
      (__ \ "entries").write(traversableWrites[LogEntry]) and
      (__ \ "total_count").write[Int] and
      (__ \ "filter_count").write[Int]
    )(unlift(LogEntriesResult.unapply _))
  }

  /**
   * level goes through the LogLevel reader, and before/after are optional strings that read as
   * None when missing or null.
   */
  implicit def jsonReadsCalatravaLogEntry: play.api.libs.json.Reads[LogEntry] = {
    (
      (__ \ "id").read[String] and
      (__ \ "timestamp").read[DateTime] and
      (__ \ "level").read[LogLevel] and
      (__ \ "message").read[String] and
      (__ \ "before").readNullable[String] and
      (__ \ "after").readNullable[String]
    )(LogEntry.apply _)
  }

  implicit def jsonWritesCalatravaLogEntry: play.api.libs.json.Writes[LogEntry] = {
    (
      (__ \ "id").write[String] and
      (__ \ "timestamp").write[DateTime] and
      (__ \ "level").write[LogLevel] and
      (__ \ "message").write[String] and
      (__ \ "before").writeNullable[String] and
      (__ \ "after").writeNullable[String]
    )(unlift(LogEntry.unapply _))
  }

  implicit def jsonReadsCalatravaLoginForm: play.api.libs.json.Reads[LoginForm] = {
    (
      (__ \ "email").read[String] and
      (__ \ "password").read[String]
    )(LoginForm.apply _)
  }

  implicit def jsonWritesCalatravaLoginForm: play.api.libs.json.Writes[LoginForm] = {
    (
      (__ \ "email").write[String] and
      (__ \ "password").write[String]
    )(unlift(LoginForm.unapply _))
  }

  implicit def jsonReadsCalatravaOrganization: play.api.libs.json.Reads[Organization] = {
    (
      (__ \ "id").read[String] and
      (__ \ "name").read[String]
    )(Organization.apply _)
  }

  implicit def jsonWritesCalatravaOrganization: play.api.libs.json.Writes[Organization] = {
    (
      (__ \ "id").write[String] and
      (__ \ "name").write[String]
    )(unlift(Organization.unapply _))
  }

  implicit def jsonReadsCalatravaPasswordResetForm: play.api.libs.json.Reads[PasswordResetForm] = {
    (
      (__ \ "password").read[String] and
      (__ \ "token").read[String]
    )(PasswordResetForm.apply _)
  }

  implicit def jsonWritesCalatravaPasswordResetForm: play.api.libs.json.Writes[PasswordResetForm] = {
    (
      (__ \ "password").write[String] and
      (__ \ "token").write[String]
    )(unlift(PasswordResetForm.unapply _))
  }

  /**
   * Both fields are optional, so an empty object {} reads as SinkEvent(None, None). "event", when
   * present, must be a full ChangeEvent object.
   */
  implicit def jsonReadsCalatravaSinkEvent: play.api.libs.json.Reads[SinkEvent] = {
    (
      (__ \ "event").readNullable[ChangeEvent] and
      (__ \ "event_object_key").readNullable[String]
    )(SinkEvent.apply _)
  }

  implicit def jsonWritesCalatravaSinkEvent: play.api.libs.json.Writes[SinkEvent] = {
    (
      (__ \ "event").writeNullable[ChangeEvent] and
      (__ \ "event_object_key").writeNullable[String]
    )(unlift(SinkEvent.unapply _))
  }

  /**
   * Table is the shared shape for Bridge's source and log, both of which must be objects with a
   * schema and a name.
   */
  implicit def jsonReadsCalatravaTable: play.api.libs.json.Reads[Table] = {
    (
      (__ \ "schema").read[String] and
      (__ \ "name").read[String]
    )(Table.apply _)
  }

  implicit def jsonWritesCalatravaTable: play.api.libs.json.Writes[Table] = {
    (
      (__ \ "schema").write[String] and
      (__ \ "name").write[String]
    )(unlift(Table.unapply _))
  }

  /**
   * Both code strings are required. The reader passes them through as given.
   */
  implicit def jsonReadsCalatravaTrigger: play.api.libs.json.Reads[Trigger] = {
    (
      (__ \ "enable_code").read[String] and
      (__ \ "disable_code").read[String]
    )(Trigger.apply _)
  }

  implicit def jsonWritesCalatravaTrigger: play.api.libs.json.Writes[Trigger] = {
    (
      (__ \ "enable_code").write[String] and
      (__ \ "disable_code").write[String]
    )(unlift(Trigger.unapply _))
  }

  implicit def jsonReadsCalatravaUser: play.api.libs.json.Reads[User] = {
    (
      (__ \ "first_name").read[String] and
      (__ \ "last_name").read[String] and
      (__ \ "email").read[String]
    )(User.apply _)
  }

  implicit def jsonWritesCalatravaUser: play.api.libs.json.Writes[User] = {
    (
      (__ \ "first_name").write[String] and
      (__ \ "last_name").write[String] and
      (__ \ "email").write[String]
    )(unlift(User.unapply _))
  }

  /**
   * All four keys are required. The form has no email key, unlike User and LoginForm.
   */
  implicit def jsonReadsCalatravaUserCreateForm: play.api.libs.json.Reads[UserCreateForm] = {
    (
      (__ \ "first_name").read[String] and
      (__ \ "last_name").read[String] and
      (__ \ "password").read[String] and
      (__ \ "confirmation_token").read[String]
    )(UserCreateForm.apply _)
  }

  implicit def jsonWritesCalatravaUserCreateForm: play.api.libs.json.Writes[UserCreateForm] = {
    (
      (__ \ "first_name").write[String] and
      (__ \ "last_name").write[String] and
      (__ \ "password").write[String] and
      (__ \ "confirmation_token").write[String]
    )(unlift(UserCreateForm.unapply _))
  }

  /**
   * A one-field form like Healthcheck, so it maps a single read. {"email":"x"} gives
   * UserEmailForm("x").
   */
  implicit def jsonReadsCalatravaUserEmailForm: play.api.libs.json.Reads[UserEmailForm] = {
    (__ \ "email").read[String].map(UserEmailForm.apply)
  }

  implicit def jsonWritesCalatravaUserEmailForm: play.api.libs.json.Writes[UserEmailForm] = new play.api.libs.json.Writes[UserEmailForm] {
    def writes(x: UserEmailForm) = Json.obj(
      "email" -> play.api.libs.json.Json.toJson(x.email)
    )
  }

  /**
   * Every key is optional, so {} reads as UserUpdateForm(None, None, None).
   */
  implicit def jsonReadsCalatravaUserUpdateForm: play.api.libs.json.Reads[UserUpdateForm] = {
    (
      (__ \ "first_name").readNullable[String] and
      (__ \ "last_name").readNullable[String] and
      (__ \ "password").readNullable[String]
    )(UserUpdateForm.apply _)
  }

  /**
   * Keys whose value is None are left out, so an all-None form writes as {}, which the reader
   * above turns back into the same form.
   */
  implicit def jsonWritesCalatravaUserUpdateForm: play.api.libs.json.Writes[UserUpdateForm] = {
    (
      (__ \ "first_name").writeNullable[String] and
      (__ \ "last_name").writeNullable[String] and
      (__ \ "password").writeNullable[String]
    )(unlift(UserUpdateForm.unapply _))
  }

}
