package com.elronor.calatrava.v0.models

import play.api.libs.json.{JsError, JsSuccess, Json}
import com.elronor.calatrava.v0.models.json._

/**
 * Reads one Bridge document from standard input and prints the Bridge and the JSON that its
 * Writes make of it, or the JsError.
 */
object BridgeExample {

  def main(args: Array[String]): Unit = {
    Json.parse(scala.io.Source.stdin.mkString).validate[Bridge] match {
      case JsSuccess(bridge, _) =>
        println(bridge)
        println(Json.prettyPrint(Json.toJson(bridge)))
      case error: JsError =>
        println(error)
    }
  }

}
