package args

/** The raw arguments of clearAllRoutes; no keys are read from them. */
class ClearRoutesArgs(val raw: Map<String, Any>)
