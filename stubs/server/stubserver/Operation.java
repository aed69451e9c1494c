/*
 * Stand-in for the app's web service: one operation of one service. It gets the parsed request
 * and gives the text of the reply's result element, or null for a reply with no result. It runs
 * while holding the store's lock.
 */
package stubserver;

interface Operation {

    String handle(SoapRequest request);
}
