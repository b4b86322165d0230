/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

/** The result of a join, the reason of a leave, or an error, warning or information event. */
public class ErrorInfo {
    public ErrorType errorType = ErrorType.Ok;
    public ErrorType detailType = ErrorType.Ok;
    public String comment = "";

    public ErrorInfo() {
    }

    static ErrorInfo of(ErrorType type, String comment) {
        ErrorInfo info = new ErrorInfo();
        info.errorType = type;
        info.detailType = type;
        info.comment = comment;
        return info;
    }
}
