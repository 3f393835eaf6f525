package backend;

/** One server path: reads the request and answers it (or throws ApiError for an error reply). */
public interface Handler {
    Reply handle(Req req) throws ApiError;
}
