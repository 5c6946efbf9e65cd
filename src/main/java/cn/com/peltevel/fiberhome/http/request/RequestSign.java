/*
 * Declares no members of its own, so it carries only what Request086 defines.
 */
package cn.com.peltevel.fiberhome.http.request;

public class RequestSign extends Request086 {
}
