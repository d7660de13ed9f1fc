package igasserver;

/** One server service: answers a method (name without ".do") with a JSON map, a raw text, or null (404). */
interface Service {
	Object call(String method, Req r);
}
