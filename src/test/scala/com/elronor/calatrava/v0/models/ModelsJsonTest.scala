/*
 * Checks the JSON Reads and Writes of the calatrava v0 models against literal wire text. Most
 * tests pass text and the expected model to assertWire, which checks that the text reads as the
 * model and that the model writes back to an equal JSON value. The error-path test instead gathers
 * the JsPath of each failure from validate, and expects an exception from one bad date. Tests
 * share only the fixed instant in utc.
 */
package com.elronor.calatrava.v0.models

import org.joda.time.{DateTime, DateTimeZone}
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{__, JsError, JsPath, JsResult, JsString, Json, Reads, Writes}
import com.elronor.calatrava.v0.models.json._

/**
 * One test for each job of the library, then the rules and error paths they rest on. Surefire
 * runs these in UTC, so a date-time read from "Z" equals one built in UTC.
 */
class ModelsJsonTest {

  /**
   * 08:30 on the fourteenth in UTC; the date-time strings below are this instant, written either
   * in UTC or at another offset.
   */
  private val utc = new DateTime(2026, 12, 14, 8, 30, DateTimeZone.UTC)

  /**
   * The text reads as expected, and expected writes back as exactly the text's keys and values.
   */
  private def assertWire[T: Reads: Writes](text: String, expected: T): Unit = {
    assertEquals(expected, Json.parse(text).as[T])
    // Compares parsed JSON values, so an optional field left as None must write no key at all.
    assertEquals(Json.parse(text), Json.toJson(expected))
  }

  /**
   * Only for failing results: the cast throws on a JsSuccess.
   */
  private def errorPaths(result: JsResult[_]): Seq[JsPath] = result.asInstanceOf[JsError].errors.map(_._1)

  @Test def enumValues(): Unit = {
    // fromString ignores case but needs the exact spelling, so the missing "+" in the next line
    // gives None.
    assertEquals(Some(DbType.Postgres92), DbType.fromString("POSTGRES92+"))
    assertEquals(None, DbType.fromString("postgres92"))
    assertEquals("MySQL", DbType("MySQL").toString)
    // apply falls back to UNDEFINED, keeping the raw text as its toString.
    assertEquals(DbType.UNDEFINED("MySQL"), DbType("MySQL"))
    assertEquals(LogLevel.Warn, LogLevel("WARN"))
    assertEquals(Status.UNDEFINED("paused"), Status("paused"))
    // all lists only the known values, never UNDEFINED.
    assertEquals(Seq(DbType.Postgres92), DbType.all)
    assertEquals(Seq(LogLevel.Debug, LogLevel.Info, LogLevel.Warn, LogLevel.Error), LogLevel.all)
    assertEquals(Seq(Status.Enabled, Status.Disabled), Status.all)
    assertWire[DbType]("\"postgres92+\"", DbType.Postgres92)
    assertWire[LogLevel]("\"error\"", LogLevel.Error)
    assertWire[Status]("\"disabled\"", Status.Disabled)
    // An unknown status survives a round trip as its original text.
    assertWire[Status]("\"paused\"", Status.UNDEFINED("paused"))
  }

  @Test def auth(): Unit = {
    val read = Json.parse("""{"token": "t", "expires": "2026-12-14T10:30+02:00"}""").as[Auth]
    assertEquals("t", read.token)
    // isEqual compares instants: 10:30 at +02:00 is 08:30 UTC, though the zones differ.
    assertTrue(read.expires.isEqual(utc))
    // A UTC value writes with seconds, milliseconds and "Z".
    assertWire("""{"token": "t", "expires": "2026-12-14T08:30:00.000Z"}""", Auth("t", utc))
    val local = Auth("t", utc.withZone(DateTimeZone.forOffsetHours(2)))
    // Writes keep the value's own zone rather than converting to UTC.
    assertEquals(JsString("2026-12-14T10:30:00.000+02:00"), (Json.toJson(local) \ "expires").get)
  }

  @Test def databases(): Unit = {
    val fields = """"organization_id": "o", "connection_string": "jdbc:postgresql://db/x", "user": "u", "password": "p""""
    assertWire(s"""{"id": "d", $fields, "db_type": "postgres92+"}""",
      Database("d", "o", "jdbc:postgresql://db/x", "u", "p", DbType.Postgres92))
    // The form has no id, and an unknown db_type reads as UNDEFINED rather than failing.
    assertWire(s"""{$fields, "db_type": "mysql"}""",
      DatabaseForm("o", "jdbc:postgresql://db/x", "u", "p", DbType.UNDEFINED("mysql")))
  }

  @Test def bridges(): Unit = {
    val parts = """"source": {"schema": "public", "name": "orders"},
      "log": {"schema": "public", "name": "orders_log"},
      "sink": {"kinesis_stream_name": "k", "kinesis_endpoint": "e", "s3_bucket_name": "b", "iam_role_arn": "r"}"""
    val table = Table("public", "orders")
    val log = Table("public", "orders_log")
    val sink = AwsSink("k", "e", "b", "r")
    val bridge = Bridge("b1", "d1", table, Trigger("on", "off"), log, sink, Status.Enabled, Some("pd"))
    val bridgeText = s"""{"id": "b1", "database_id": "d1", $parts, "trigger": {"enable_code": "on", "disable_code": "off"},
      "status": "enabled""""
    assertWire(s"""$bridgeText, "pager_duty_service_key": "pd"}""", bridge)
    // Without the key the optional field reads as None, and None writes no key.
    assertWire(s"$bridgeText}", bridge.copy(pagerDutyServiceKey = None))
    // An explicit null reads as None too.
    assertEquals(bridge.copy(pagerDutyServiceKey = None), Json.parse(s"""$bridgeText, "pager_duty_service_key": null}""").as[Bridge])
    assertWire(s"""{"database_id": "d1", $parts}""", BridgeForm("d1", table, log, sink))
  }

  @Test def changeEvents(): Unit = {
    // after_json holds JSON as an escaped string, not as a nested object.
    val event = ChangeEvent("c", Some("42"), None, Some("""{"a":1}"""), utc)
    val eventText = """{"id": "c", "entity_key": "42", "after_json": "{\"a\":1}", "timestamp": "2026-12-14T08:30:00.000Z"}"""
    assertWire(eventText, event)
    assertWire(s"""{"event": $eventText, "event_object_key": "s3/key"}""", SinkEvent(Some(event), Some("s3/key")))
    // Every field is optional, so an empty object reads as two Nones and writes back empty.
    assertWire("{}", SinkEvent(None, None))
  }

  @Test def logEntries(): Unit = {
    val entry = """{"id": "l", "timestamp": "2026-12-14T08:30:00.000Z", "level": "warn", "message": "m", "before": "x"}"""
    val logEntry = LogEntry("l", utc, LogLevel.Warn, "m", Some("x"), None)
    assertWire(entry, logEntry)
    assertWire(s"""{"entries": [$entry], "total_count": 9, "filter_count": 1}""", LogEntriesResult(Seq(logEntry), 9, 1))
    assertWire("""{"entries": [], "total_count": 0, "filter_count": 0}""", LogEntriesResult(Seq.empty, 0, 0))
  }

  @Test def usersAndTheirForms(): Unit = {
    assertWire("""{"first_name": "Ada", "last_name": "L", "email": "a@x"}""", User("Ada", "L", "a@x"))
    assertWire("""{"first_name": "Ada", "last_name": "L", "password": "p", "confirmation_token": "c"}""",
      UserCreateForm("Ada", "L", "p", "c"))
    assertWire("""{"email": "a@x"}""", UserEmailForm("a@x"))
    // Only the fields given are written; the others stay None and are left out.
    assertWire("""{"last_name": "M"}""", UserUpdateForm(lastName = Some("M")))
    assertWire("{}", UserUpdateForm())
    assertWire("""{"email": "a@x", "password": "p"}""", LoginForm("a@x", "p"))
    assertWire("""{"password": "p", "token": "t"}""", PasswordResetForm("p", "t"))
  }

  @Test def organizations(): Unit = {
    assertWire("""{"id": "o", "name": "Org"}""", Organization("o", "Org"))
  }

  @Test def serviceAnswers(): Unit = {
    assertWire("""{"status": "healthy"}""", Healthcheck("healthy"))
    // These keys are camelCase, unlike the snake_case used elsewhere.
    assertWire("""{"name": "calatrava", "version": "1.0", "scalaVersion": "2.12.20", "sbtVersion": "1.9"}""",
      Info("calatrava", "1.0", "2.12.20", "1.9"))
    assertWire("""{"code": "not_found", "message": "m"}""", Error("not_found", "m"))
  }

  @Test def rulesAndErrorPaths(): Unit = {
    // A missing required field is reported at its own path.
    assertEquals(Seq(__ \ "expires"), errorPaths(Json.parse("""{"token": "t"}""").validate[Auth]))
    // A timestamp without seconds, like "08:30Z", is accepted.
    val wrongLevel = """{"entries": [{"id": "l", "timestamp": "2026-12-14T08:30Z", "level": 3, "message": "m"}],
      "total_count": 1, "filter_count": 1}"""
    // The path of an array element's error includes its index.
    assertEquals(Seq((__ \ "entries")(0) \ "level"), errorPaths(Json.parse(wrongLevel).validate[LogEntriesResult]))
    // An unparseable date escapes validate as an exception instead of becoming a JsError.
    assertThrows(classOf[IllegalArgumentException], () =>
      Json.parse("""{"token": "t", "expires": "yesterday"}""").validate[Auth])
    // 2147483648 is Int.MaxValue plus one, so reading total_count as an Int fails.
    val tooMany = """{"entries": [], "total_count": 2147483648, "filter_count": 0}"""
    assertEquals(Seq(__ \ "total_count"), errorPaths(Json.parse(tooMany).validate[LogEntriesResult]))
    val embedded = """{"id": "c", "before_json": {"a": 1}, "timestamp": "2026-12-14T08:30Z"}"""
    // An object where a JSON string is expected fails at that field.
    assertEquals(Seq(__ \ "before_json"), errorPaths(Json.parse(embedded).validate[ChangeEvent]))
  }

}
