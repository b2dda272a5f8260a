/*
 * Wraps the template form that the backend sends for one video template.
 */
package co.valmera.app.data.model.grow.videos

class GrowVideoTemplateFormModel(var videoTemplateFormModel: TemplateForm? = null)
