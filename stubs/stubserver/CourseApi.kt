package stubserver

object CourseApi {
    fun register(s: StubServer) {
    }
}
