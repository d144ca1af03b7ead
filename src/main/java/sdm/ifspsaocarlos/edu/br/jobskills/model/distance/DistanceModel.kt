package sdm.ifspsaocarlos.edu.br.jobskills.model.distance

/**
 * Distance matrix response; names mirror the response keys and anything missing stays null.
 */
data class DistanceModel(val rows: List<Row>?)

data class Row(val elements: List<Element>?)

data class Element(val distance: Distance?)

/**
 * text as shown, e.g. "12.3 km"; value in meters.
 */
data class Distance(val text: String?, val value: Long?)
