/*
 * Declares an empty class that holds no fields and defines no behaviour.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.model

class NovasOportunidades
