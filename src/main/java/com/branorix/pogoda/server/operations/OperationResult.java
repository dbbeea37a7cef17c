/*
 * Outcome categories for a server operation: parser, connection or data failure, or success.
 */
package com.branorix.pogoda.server.operations;

public enum OperationResult {
   PARSER_ERROR, CONNECTION_ERROR, DATA_ERROR, SUCCESS
}
