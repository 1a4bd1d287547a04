/*
 * Declares the Retrofit HTTP contract for the app's backend: each suspend function maps one
 * endpoint, resolved against the base URL of whatever Retrofit instance builds it, to a request
 * and a response type. Most calls take the Authorization header value as their first argument, so
 * the caller must hold the token and pass it on every request. Only login, loginStatu,
 * verificarSubdominio, getDesarrollador, getConfigurations, getCommitConfigurationRaw and
 * getLatestApk send no token. Because each function suspends and returns Response<T>, an HTTP
 * error status comes back as a Response whose isSuccessful is false rather than as an exception,
 * while transport failures are thrown. Bodies arrive in four shapes: typed models, raw
 * ResponseBody that the caller must read and close, Gson JsonObject trees, and Response<Void?>,
 * which only reports the status.
 */
package com.talsadex.talsadex_food.interfaces

import com.google.gson.JsonObject
import com.talsadex.talsadex_food.models.api.AppUpdate
import com.talsadex.talsadex_food.models.api.BanksForm
import com.talsadex.talsadex_food.models.api.BanksResponse
import com.talsadex.talsadex_food.models.api.BrandForm
import com.talsadex.talsadex_food.models.api.BrandFormEdit
import com.talsadex.talsadex_food.models.api.BrandsResponse
import com.talsadex.talsadex_food.models.api.CancelOrden
import com.talsadex.talsadex_food.models.api.CashCheck
import com.talsadex.talsadex_food.models.api.CategoriesResponse
import com.talsadex.talsadex_food.models.api.CategoryForm
import com.talsadex.talsadex_food.models.api.ChangeOrden
import com.talsadex.talsadex_food.models.api.CloseCash
import com.talsadex.talsadex_food.models.api.CompaniesResponse
import com.talsadex.talsadex_food.models.api.ConfigurationsResponse
import com.talsadex.talsadex_food.models.api.CustomerSearchId
import com.talsadex.talsadex_food.models.api.CustomerSearchResponse
import com.talsadex.talsadex_food.models.api.CustomersResponse
import com.talsadex.talsadex_food.models.api.DispatchesResponse
import com.talsadex.talsadex_food.models.api.DocumentResponse
import com.talsadex.talsadex_food.models.api.EditBanksResponse
import com.talsadex.talsadex_food.models.api.EditCategoryResponse
import com.talsadex.talsadex_food.models.api.EditCustomersResponse
import com.talsadex.talsadex_food.models.api.FinalBalance
import com.talsadex.talsadex_food.models.api.FoodsResponse
import com.talsadex.talsadex_food.models.api.Hostnames
import com.talsadex.talsadex_food.models.api.ItemSearchResponse
import com.talsadex.talsadex_food.models.api.ItemsForm
import com.talsadex.talsadex_food.models.api.ItemsResponse
import com.talsadex.talsadex_food.models.api.ItemsTables
import com.talsadex.talsadex_food.models.api.LastNumberDocumentsRequest
import com.talsadex.talsadex_food.models.api.Observations
import com.talsadex.talsadex_food.models.api.OnlyCash
import com.talsadex.talsadex_food.models.api.OpenCashForm
import com.talsadex.talsadex_food.models.api.OrdenPendingResponse
import com.talsadex.talsadex_food.models.api.OrdenTResponse
import com.talsadex.talsadex_food.models.api.PersonForm
import com.talsadex.talsadex_food.models.api.PersonTables
import com.talsadex.talsadex_food.models.api.PersonsDelivery
import com.talsadex.talsadex_food.models.api.PosTables
import com.talsadex.talsadex_food.models.api.PurchaseResponse
import com.talsadex.talsadex_food.models.api.QotationsResponse
import com.talsadex.talsadex_food.models.api.QuotationRequest
import com.talsadex.talsadex_food.models.api.RePrinter
import com.talsadex.talsadex_food.models.api.RePrinterInvoice
import com.talsadex.talsadex_food.models.api.RePrinterOrden
import com.talsadex.talsadex_food.models.api.RePrinterOrdenCash
import com.talsadex.talsadex_food.models.api.RecordResponse
import com.talsadex.talsadex_food.models.api.RequestordernPayment
import com.talsadex.talsadex_food.models.api.ResponseArea
import com.talsadex.talsadex_food.models.api.ResponseItemsTables
import com.talsadex.talsadex_food.models.api.SaleDocumentNoteRequest
import com.talsadex.talsadex_food.models.api.SaleDocumentRequest
import com.talsadex.talsadex_food.models.api.SaleNoteRequest
import com.talsadex.talsadex_food.models.api.SaleNoteResponse
import com.talsadex.talsadex_food.models.api.Salesman
import com.talsadex.talsadex_food.models.api.SendObservation
import com.talsadex.talsadex_food.models.api.SendOrdenDelivery
import com.talsadex.talsadex_food.models.api.SendOrdenRequest
import com.talsadex.talsadex_food.models.api.SeriesResponse
import com.talsadex.talsadex_food.models.api.SuccessResponses
import com.talsadex.talsadex_food.models.api.TableOrderResponse
import com.talsadex.talsadex_food.models.api.TablesResponse
import com.talsadex.talsadex_food.models.api.UnitForm
import com.talsadex.talsadex_food.models.api.UnitResponse
import com.talsadex.talsadex_food.models.api.UserCash
import com.talsadex.talsadex_food.models.api.VariationResponse
import com.talsadex.talsadex_food.models.api.WhatsappForm
import com.talsadex.talsadex_food.models.api.cash.CashId
import com.talsadex.talsadex_food.models.api.documents.DocumentsDeleteForm
import com.talsadex.talsadex_food.models.api.documents.DocumentsId
import com.talsadex.talsadex_food.models.api.documents.DocumentsSplitPaymentVoidPreviewForm
import com.talsadex.talsadex_food.models.api.documents.DocumentsTables
import com.talsadex.talsadex_food.models.api.documents.SplitPaymentVoidPreview
import com.talsadex.talsadex_food.models.api.incomesExpenseCash.IncomesExpensesCash
import com.talsadex.talsadex_food.models.api.incomesExpenseCash.IncomesExpensesCashForm
import com.talsadex.talsadex_food.models.api.incomesExpenseCash.ItemIncomeExpense
import com.talsadex.talsadex_food.models.api.incomesExpenseCash.ItemsDetail
import com.talsadex.talsadex_food.models.api.login.Login
import com.talsadex.talsadex_food.models.api.saleNotes.SaleNotesOptionTables
import com.talsadex.talsadex_food.models.api.saleNotes.SaleNotesRecordId
import com.talsadex.talsadex_food.models.api.sendOrden.SendOrdenResponse
import com.talsadex.talsadex_food.models.api.table.DisabledAndEnabledTable

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit builds the implementation at runtime from these annotations, so a path or parameter
 * name typed wrong here fails only at request time, and an unsupported signature fails when the
 * method is first used.
 */
interface ApiService {
    /**
     * The Login body goes through the configured converter, and no Authorization header is sent
     * because no token exists yet. The reply is kept raw, so the caller must decode it and pull
     * out anything it needs later.
     */
    @POST("login-app")
    suspend fun login(@Body login: Login): Response<ResponseBody>

    /**
     * Sends no token, unlike the caja endpoints, and returns the unparsed body for the caller to
     * interpret.
     */
    @GET("login")
    suspend fun loginStatu(): Response<ResponseBody>

    /**
     * Retrofit URL-encodes fqdn into the query string. Because no token is needed, this can run
     * before login to check a hostname.
     */
    @GET("getVerificateDominan")
    suspend fun verificarSubdominio(@Query("fqdn") fqdn: String): Response<Hostnames>

    @GET("getDesarrollador")
    suspend fun getDesarrollador(): Response<ResponseBody>

    /**
     * The cash id returned here is a typed CashId. Other cash endpoints take the id in different
     * forms: a path String in getFinalBalance, an Int query in getOnlyCash and a String query
     * named cashId in getIncomesExpensesCash.
     */
    @GET("getCashId")
    suspend fun getCashId(@Header("Authorization") token: String): Response<CashId>

    @GET("caja/worker/cash/tables")
    suspend fun getUserCash(@Header("Authorization") token: String): Response<UserCash>

    @GET("caja/tables/tables")
    suspend fun getTablesCash(@Header("Authorization") token: String): Response<TablesResponse>

    /**
     * areaId is inserted as a path segment and URL-encoded by Retrofit, so a value containing "/"
     * cannot add extra segments.
     */
    @GET("caja/worker/tables/records-area/{area_id}")
    suspend fun getTablesArea(@Header("Authorization") token: String, @Path("area_id") areaId: String): Response<TablesResponse>

    /**
     * Returns the same TablesResponse model as getTablesArea, so callers can share parsing between
     * the regular and delivery table lists for an area.
     */
    @GET("caja/worker/tables/recordsByAreaDelivery/{area_id}")
    suspend fun getTablesAreaDelivery(@Header("Authorization") token: String, @Path("area_id") areaId: String): Response<TablesResponse>

    /**
     * cashId travels as a path segment here, so it must be converted to String before the call.
     */
    @GET("caja/worker/cash/get-final-balance/{cash_id}")
    suspend fun getFinalBalance(@Header("Authorization") token: String, @Path("cash_id") cashId: String): Response<FinalBalance>

    @GET("caja/tables/check")
    suspend fun getCheckTable(@Header("Authorization") token: String): Response<CashCheck>

    @GET("caja/tables/UserTable")
    suspend fun getTableOrder(@Header("Authorization") token: String): Response<TableOrderResponse>

    /**
     * tableId becomes the last path segment, and the pending order for that table comes back as
     * OrdenTResponse.
     */
    @GET("caja/tables/orden/{table_id}")
    suspend fun getOrdenP(@Header("Authorization") token: String, @Path("table_id") tableId: String): Response<OrdenTResponse>

    /**
     * Both values are Ints, so a flag sent as onlyCash goes out as its decimal text, such as "1"
     * or "0", rather than "true" or "false".
     */
    @GET("caja/worker/totales_sales")
    suspend fun getOnlyCash(@Header("Authorization") token: String, @Query("cash_id") cashId: Int, @Query("only_cash") onlyCash: Int): Response<OnlyCash>

    // ============ DELIVERY ============
    @GET("caja/search_customers/search_customer_delivery")
    suspend fun getCustomerDelivery(@Header("Authorization") token: String, @Query("input") input: String): Response<PersonsDelivery>

    /**
     * Shares the send-orden path with sendOrden but posts a SendOrdenDelivery body and parses a
     * typed SendOrdenResponse, while sendOrden returns the raw body.
     */
    @Headers("Accept: application/json")
    @POST("caja/worker/send-orden")
    suspend fun sendOrdenDelivery(@Header("Authorization") token: String, @Body sendOrden: SendOrdenDelivery): Response<SendOrdenResponse>

    /**
     * Paged: callers pass page explicitly and the cash identifier as a String query value.
     */
    @GET("caja/worker/ordens-pending")
    suspend fun getOrdensPending(@Header("Authorization") token: String, @Query("cash") cash: String, @Query("page") page: Int): Response<OrdenPendingResponse>

    /**
     * A null number is left out of the query string by Retrofit, so calling with only a page lists
     * dispatches without a number filter.
     */
    @GET("dispatches/records")
    suspend fun getDispatchess(
        @Header("Authorization") token: String,
        @Query("page") page: Int,
        @Query("number") number: String? = null
    ): Response<DispatchesResponse>



    /**
     * Posts the payment for an order and returns the raw body, so any success flag or message must
     * be parsed by the caller.
     */
    @POST("caja/worker/pos/orden_payment")
    suspend fun sendPaynent(@Header("Authorization") token: String, @Body sendOrdenPayment: RequestordernPayment): Response<ResponseBody>

    // ============ DELIVERY ============

    @Headers("Accept: application/json")
    @POST("caja/worker/cash")
    suspend fun postOpenCash(@Header("Authorization") token: String, @Body body: OpenCashForm): Response<ResponseBody>

    /**
     * Opening (the POST above to caja/worker/cash) and closing both send Accept: application/json
     * next to the per-call Authorization header, and both return raw bodies.
     */
    @Headers("Accept: application/json")
    @POST("caja/worker/cash/close")
    suspend fun postCloseCash(@Header("Authorization") token: String, @Body body: CloseCash): Response<ResponseBody>

    /**
     * Retrofit writes Booleans with toString, so fromCash is sent as "true" or "false".
     */
    @GET("caja/worker/cash/records")
    suspend fun getRecords(@Header("Authorization") token: String, @Query("from_cash") fromCash: Boolean, @Query("page") page: Int): Response<RecordResponse>

    @POST("caja/re-print")
    suspend fun postRePrint(@Header("Authorization") token: String, @Body rePrinter: RePrinter): Response<ResponseBody>

    /**
     * Overloaded with the next function on name, token and ordenId. Kotlin picks between them by
     * the type of the third argument: a Boolean calls this re-print-ticket endpoint with a typed
     * result, a String calls the record endpoint with a raw body.
     */
    @GET("caja/worker/re-print-ticket/{ordenId}")
    suspend fun getRePrinterOrden(@Header("Authorization") token: String, @Path("ordenId") ordenId: String, @Query("re_printer") rePrinter: Boolean): Response<RePrinterOrden>

    /**
     * Reached by passing toKitchen as a String. Calling getRePrinterOrden with a Boolean there
     * goes to the other endpoint and returns a different type.
     */
    @GET("caja/worker/record/{ordenId}")
    suspend fun getRePrinterOrden(@Header("Authorization") token: String, @Path("ordenId") ordenId: String, @Query("to_kitchen") toKitchen: String): Response<ResponseBody>

    /**
     * Same URL as getPreCuentaCash. Only the query flag differs, re_printer here versus precuenta
     * there, together with the response type, so the flag decides what the server returns.
     */
    @GET("caja/worker/record-worker/{ordenId}")
    suspend fun getRePrinterOrdenCash(@Header("Authorization") token: String, @Path("ordenId") ordenId: String, @Query("re_printer") rePrinter: Boolean): Response<RePrinterOrdenCash>

    /**
     * Returns the raw body rather than RePrinterOrdenCash, even though the path matches
     * getRePrinterOrdenCash.
     */
    @GET("caja/worker/record-worker/{ordenId}")
    suspend fun getPreCuentaCash(@Header("Authorization") token: String, @Path("ordenId") ordenId: String, @Query("precuenta") preCuenta: Boolean): Response<ResponseBody>

    @GET("caja/areas/records-mobile")
    suspend fun getAreas(@Header("Authorization") token: String): Response<ResponseArea>

    @POST("caja/observations")
    suspend fun saveObservation(@Header("Authorization") token: String, @Body sendObservations: SendObservation): Response<ResponseBody>

    /**
     * The endpoint's JSON must be a top-level array, since it is parsed straight into
     * List<Observations> with no wrapper object.
     */
    @GET("caja/observations/records")
    suspend fun getObservations(@Header("Authorization") token: String): Response<List<Observations>>

    /**
     * Removal is a GET with the id in the path, and the result is the shared SuccessResponses
     * model.
     */
    @GET("caja/observations/remove/{id}")
    suspend fun getDeleteObservation(@Header("Authorization") token: String, @Path("id") id: String): Response<SuccessResponses>

    // ===== CASH =========

    @POST("caja/worker/pos/last_number_documents")
    suspend fun getLastNumberDocuments(
        @Header("Authorization") authorization: String,
        @Body body: LastNumberDocumentsRequest): Response<JsonObject>

    /**
     * Three functions POST to "documents": this one with SaleDocumentRequest, postDocumentNote
     * with SaleDocumentNoteRequest, and generateDocument with a free-form JsonObject. The server
     * sees only the JSON body, so the body's shape alone sets which kind of document is created.
     */
    @Headers("Accept: application/json")
    @POST("documents")
    suspend fun SaveDocument(@Header("Authorization") authorization: String, @Body document: SaleDocumentRequest): Response<ResponseBody>

    /**
     * Same endpoint and headers as SaveDocument, and the raw body is returned to the caller in the
     * same way.
     */
    @Headers("Accept: application/json")
    @POST("documents")
    suspend fun postDocumentNote(@Header("Authorization") authorization: String, @Body document: SaleDocumentNoteRequest): Response<ResponseBody>

    /** A CPE from a sale note: the sale note as loaded, with the chosen document type and series. */
    @Headers("Accept: application/json")
    @POST("documents")
    suspend fun generateDocument(@Header("Authorization") authorization: String, @Body document: JsonObject): Response<ResponseBody>

    /**
     * Unlike most endpoints here, this path has no caja/ prefix.
     */
    @GET("pos/tables-mobile")
    suspend fun getRecordsVariation(@Header("Authorization") token: String): Response<VariationResponse>

    /**
     * Posts one income or expense item definition and returns the raw body.
     */
    @POST("caja/save_item")
    suspend fun postItemIncomeExpense(@Header("Authorization") token: String, @Body sendItemIncomeExpense: ItemIncomeExpense): Response<ResponseBody>

    /**
     * isExpenses picks the list, serialized as "true" or "false", and page selects the slice.
     * cashId is a String query here.
     */
    @GET("caja/worker/cash/incomes_expenses")
    suspend fun getIncomesExpensesCash(@Header("Authorization") token: String, @Query("cashId") cashId: String, @Query("isExpenses") isExpenses: Boolean, @Query("page") page: Int): Response<IncomesExpensesCash>

    /**
     * Records an income or expense movement in the cash box. The form decides which kind it is,
     * since the path is the same for both.
     */
    @POST("caja/worker/expenses")
    suspend fun postIncomesExpensesCash(@Header("Authorization") token: String, @Body sendIncomesExpensesCash: IncomesExpensesCashForm): Response<ResponseBody>

    /**
     * Income and expense removals share the same id path segment and differ only in the trailing
     * "income" or "expenses" segment.
     */
    @DELETE("caja/worker/cash/incomes_expenses/{idIncome}/income")
    suspend fun deleteIncomeCash(@Header("Authorization") token: String, @Path("idIncome") idIncome: String): Response<ResponseBody>

    @DELETE("caja/worker/cash/incomes_expenses/{idExpenses}/expenses")
    suspend fun deleteExpensesCash(@Header("Authorization") token: String, @Path("idExpenses") idExpenses: String): Response<ResponseBody>

    /**
     * Despite the function name, the data comes from the dashboard data_table endpoint and is
     * parsed as Salesman.
     */
    @GET("caja/worker/dashboard/data_table")
    suspend fun getSalesman(@Header("Authorization") token: String): Response<Salesman>

    @GET("caja/pos/series")
    suspend fun getSeries(@Header("Authorization") token: String): Response<SeriesResponse>

    /**
     * description is sent as a URL-encoded query value, and matching details come back as
     * ItemsDetail.
     */
    @GET("caja/items_detail")
    suspend fun getItemsDetail(@Header("Authorization") token: String, @Query("description") description: String): Response<ItemsDetail>

    @HTTP(method = "DELETE", path = "documents/delete_document/{id}", hasBody = true)
    suspend fun deleteDocument(@Header("Authorization") token: String, @Path("id") id: String, @Body sendDeleteDocument: DocumentsDeleteForm): Response<ResponseBody>

    /**
     * All four segments are filled positionally into the path and URL-encoded. The file bytes come
     * back in a raw ResponseBody that the caller must stream or read and then close.
     */
    @GET("downloads/{model}/{type}/{external_id}/{format}")
    suspend fun downloadFile(
        @Header("Authorization") token: String,
        @Path("model") model: String,
        @Path("type") type: String,
        @Path("external_id") externalId: String,
        @Path("format") format: String
    ): Response<ResponseBody>

    // ====== MENUS =====
    @GET("caja/worker/pos/foods")
    suspend fun getFoods(
        @Header("Authorization") token: String,
        @Query("category") category: Int,
        @Query("external_id") externalId: Boolean,
        @Query("model") model: Boolean,
        @Query("page") page: Int,
        @Query("quality") quality: Boolean,
        @Query("search_by_second_name") searchBySecondName: Boolean,
        @Query("search_by_series") searchBySeries: Boolean,
        @Query("unique_code") uniqueCode: Boolean,
        @Query("value") value: String
    ): Response<FoodsResponse>

    /**
     * Disabling and enabling a table post the same DisabledAndEnabledTable body. Only the path
     * decides the action.
     */
    @POST("caja/tables/disabled-table")
    suspend fun disabledTable(@Header("Authorization") token: String, @Body disabledTable: DisabledAndEnabledTable): Response<SuccessResponses>

    /**
     * The parameter is named disabledTable here too, but this path enables the table.
     */
    @POST("caja/tables/enabled-table")
    suspend fun enabledTable(@Header("Authorization") token: String, @Body disabledTable: DisabledAndEnabledTable): Response<SuccessResponses>

    /**
     * Takes the same CancelOrden body as cancelOrden but posts to the delete-orden-pin endpoint,
     * so the two differ only by path.
     */
    @POST("caja/worker/delete-orden-pin")
    suspend fun cancelPedido(@Header("Authorization") token: String, @Body cancelOrden: CancelOrden): Response<SuccessResponses>

    /**
     * Returns the shared SuccessResponses model, as cancelPedido does.
     */
    @POST("caja/worker/cancel-orden")
    suspend fun cancelOrden(@Header("Authorization") token: String, @Body cancelOrden: CancelOrden): Response<SuccessResponses>

    /**
     * Returns a raw body, unlike the cancel endpoints above, which return the typed
     * SuccessResponses.
     */
    @POST("caja/worker/change-orden")
    suspend fun changeOrden(@Header("Authorization") token: String, @Body changeOrden: ChangeOrden): Response<ResponseBody>

    /**
     * Same path as sendOrdenDelivery, with a SendOrdenRequest body and an unparsed response.
     */
    @Headers("Accept: application/json")
    @POST("caja/worker/send-orden")
    suspend fun sendOrden(@Header("Authorization") token: String, @Body sendOrden: SendOrdenRequest): Response<ResponseBody>

    // ===== POS =====
    @GET("configurations")
    suspend fun getConfiguration(@Header("Authorization") token: String): Response<ConfigurationsResponse>

    /**
     * Same path as getConfiguration but sends no Authorization header, so it can be called before
     * a token exists.
     */
    @GET("configurations")
    suspend fun getConfigurations(): Response<ConfigurationsResponse>

    /**
     * Asks for JSON but keeps the body raw, so parsing is left entirely to the caller.
     */
    @GET("commit/configuration")
    @Headers("Accept: application/json")
    suspend fun getCommitConfigurationRaw(): Response<ResponseBody>

    /**
     * input becomes a URL-encoded query value, and matching items come back as ItemSearchResponse.
     */
    @GET("document/search-items")
    suspend fun searchItems(@Header("Authorization") token: String, @Query("input") input: String): Response<ItemSearchResponse>

    /**
     * Takes no paging or filter parameters, so the whole result comes back in one call.
     */
    @GET("purchases/recordsMobile")
    suspend fun getPurchases(@Header("Authorization") token: String): Response<PurchaseResponse>

    // ===== Clientes =====
    @GET("persons/{type}/recordsMobile")
    suspend fun getCustomerss(@Header("Authorization") token: String, @Path("type") type: String, @Query("page") page: Int, @Query("value") value: String): Response<CustomersResponse>

    /**
     * The non-paged sibling of getCustomerss: same type path segment, but the records endpoint
     * takes no page or value query.
     */
    @GET("persons/{type}/records")
    suspend fun getCustomers(@Header("Authorization") token: String, @Path("type") type: String): Response<CustomersResponse>

    // ===== Cotizaciones =====
    @GET("quotations/recordsMobile")
    suspend fun getQotationss(@Header("Authorization") token: String, @Query("page") page: Int, @Query("value") value: String? = null): Response<QotationsResponse>

    /**
     * The quotation file comes back raw, just as downloadFile and downloadFileSN return theirs.
     */
    @GET("quotations/download/{external_id}/{format}")
    suspend fun downloadFileQo(@Header("Authorization") token: String, @Path("external_id") externalId: String, @Path("format") format: String): Response<ResponseBody>

    /**
     * Saved quotations return a raw body, so the caller must parse any id or error it needs.
     */
    @Headers("Accept: application/json")
    @POST("quotations")
    suspend fun SaveQotations(@Header("Authorization") token: String, @Body quotation: QuotationRequest): Response<ResponseBody>

    // ====== Caja
    // Modelos / catálogos
    @GET("companies/record")
    suspend fun getCompany(@Header("Authorization") token: String): Response<CompaniesResponse>

    /**
     * Banks, categories, brands and unit types are each fetched whole with only the token. None of
     * these catalog calls is paged.
     */
    @GET("banks/records")
    suspend fun getBanks(@Header("Authorization") token: String): Response<BanksResponse>

    @GET("categories/records")
    suspend fun getCategories(@Header("Authorization") token: String): Response<CategoriesResponse>

    @GET("brands/records")
    suspend fun getBrands(@Header("Authorization") token: String): Response<BrandsResponse>

    @GET("unit_types/records")
    suspend fun getUnitTypes(@Header("Authorization") token: String): Response<UnitResponse>

    // Series
    @GET("document/tables")
    suspend fun getDocumentTables(@Header("Authorization") token: String): Response<ResponseItemsTables>

    // Item
    @GET("items/tables")
    suspend fun getItemTables(@Header("Authorization") token: String): Response<ItemsTables>

    /**
     * Paged item listing filtered by value. The value is not nullable here, so a filter string
     * must always be passed.
     */
    @GET("items/recordsMobile")
    suspend fun getItems(@Header("Authorization") token: String, @Query("page") page: Int, @Query("value") value: String): Response<ItemsResponse>

    /**
     * Posts the ItemsForm through the converter with an Accept: application/json header and
     * returns the raw body.
     */
    @Headers("Accept: application/json")
    @POST("items")
    suspend fun SaveItems(@Header("Authorization") token: String, @Body item: ItemsForm): Response<ResponseBody>

    // Person
    @GET("persons/tablesMobile")
    suspend fun getTables(@Header("Authorization") token: String): Response<PersonTables>

    /**
     * Returns a raw body, while the category, unit, bank and brand saves below declare
     * Response<Void?> and so expose only status and headers.
     */
    @POST("persons")
    suspend fun SavePerson(@Header("Authorization") token: String, @Body person: PersonForm): Response<ResponseBody>

    // Categoria
    @POST("categories")
    suspend fun SaveCategory(@Header("Authorization") token: String, @Body category: CategoryForm): Response<Void?>

    //Unit
    @POST("unit_types")
    suspend fun SaveUnitType(@Header("Authorization") token: String, @Body unitType: UnitForm): Response<Void?>

    //Banks
    @POST("banks")
    suspend fun SaveBanks(@Header("Authorization") token: String, @Body bank: BanksForm): Response<Void?>

    //Marcas
    @POST("brands")
    suspend fun SaveBrand(@Header("Authorization") token: String, @Body brand: BrandForm): Response<Void?>

    //Venta
    @GET("pos/tables")
    suspend fun getPosTables(@Header("Authorization") token: String): Response<PosTables>

    /**
     * Despite its name, this posts to sale-note with a SaleNoteRequest, creating a sale note, and
     * returns the raw body.
     */
    @Headers("Accept: application/json")
    @POST("sale-note")
    suspend fun SavePayment(@Header("Authorization") token: String, @Body saleNote: SaleNoteRequest): Response<ResponseBody>

    // Notas de venta
    @GET("sale-notes/anulate/{id}")
    suspend fun getAnulateSaleNote(@Header("Authorization") token: String, @Path("id") id: String, @Query("motivo") reason: String, @Query("force_group_void") forceGroupVoid: Boolean): Response<ResponseBody>

    /**
     * Posts a WhatsappForm and returns the unparsed body.
     */
    @POST("whatsapp")
    suspend fun sendWhatsappMessage(@Header("Authorization") token: String, @Body sendWhatsApp: WhatsappForm): Response<ResponseBody>

    /**
     * The sale-note file is fetched from a print path rather than downloads, and is returned as a
     * raw body.
     */
    @GET("sale-note/print/{external_id}/{format}")
    suspend fun downloadFileSN(@Header("Authorization") token: String, @Path("external_id") externalId: String, @Path("format") format: String): Response<ResponseBody>

    /**
     * Same caja/re-print path as postRePrint, but with a RePrinterInvoice body instead of
     * RePrinter.
     */
    @POST("caja/re-print")
    suspend fun postRePrintSaleNote(@Header("Authorization") token: String, @Body rePrinter: RePrinterInvoice): Response<ResponseBody>

    /**
     * Option tables for sale notes come back as a typed SaleNotesOptionTables.
     */
    @GET("sale-notes/option/tables")
    suspend fun getSaleNotesOptionTables(@Header("Authorization") token: String): Response<SaleNotesOptionTables>

    //Venta sin Caja
    @GET("documents/get_record/{id}")
    suspend fun getDocumentId(@Header("Authorization") token: String, @Path("id") id: String): Response<DocumentsId>

    /**
     * Null stateTypeId or number is left out of the query, so passing only page lists documents
     * with neither filter.
     */
    @GET("documents/records")
    suspend fun getDocumentss(@Header("Authorization") token: String, @Query("page") page: Int, @Query("state_type_id") stateTypeId: String? = null, @Query("number") number: String? = null): Response<DocumentResponse>

    /**
     * Returns the DocumentsTables model from the documents tables endpoint.
     */
    @GET("documents/tables")
    suspend fun getDocumentsTables(@Header("Authorization") token: String): Response<DocumentsTables>

    /**
     * Customer search passes input as a URL-encoded query value.
     */
    @GET("document/search-customers")
    suspend fun searchCustomers(@Header("Authorization") token: String, @Query("input") input: String): Response<CustomerSearchResponse>

    /**
     * Both values are path segments, and the reply is an untyped Gson tree because no model is
     * declared for it.
     */
    @GET("service/{type}/{number}")
    suspend fun searchDocument(@Header("Authorization") token: String, @Path("type") type: String, @Path("number") number: String): Response<JsonObject>

    /**
     * Fetches one customer by id as a path segment into CustomerSearchId.
     */
    @GET("documents/search/customer/{id}")
    suspend fun getSearchCustomerId(@Header("Authorization") token: String, @Path("id") id: String): Response<CustomerSearchId>

    /**
     * Loads one sale note by id as SaleNotesRecordId.
     */
    @GET("sale-notes/record/{id}")
    suspend fun getSaleNotesRecordId(@Header("Authorization") token: String, @Path("id") id: String): Response<SaleNotesRecordId>

    /**
     * Filters work as in getDocumentss: null values are dropped from the query, so only page is
     * always sent.
     */
    @GET("sale-notes/recordsMobile")
    suspend fun getSaleNotess(@Header("Authorization") token: String, @Query("page") page: Int, @Query("state_type_id") stateTypeId: String? = null, @Query("number") number: String? = null): Response<SaleNoteResponse>

    /**
     * Each edit lookup here and below takes the record id as a path segment and returns that
     * entity's own response type.
     */
    @GET("persons/record/{person}")
    suspend fun getPersonEdit(@Header("Authorization") token: String, @Path("person") person: String): Response<EditCustomersResponse>

    @GET("categories/record/{category}")
    suspend fun getCategoryEdit(@Header("Authorization") token: String, @Path("category") category: String): Response<EditCategoryResponse>

    @GET("banks/record/{bank}")
    suspend fun getBanksEdit(@Header("Authorization") token: String, @Path("bank") banks: String): Response<EditBanksResponse>

    /**
     * Unlike the other edit lookups, this one parses into BrandFormEdit rather than a …Response
     * type.
     */
    @GET("brands/record/{brand}")
    suspend fun getBrandEdit(@Header("Authorization") token: String, @Path("brand") brand: String): Response<BrandFormEdit>

    /**
     * Sends no token, only the rubro query. retrofit2.Response is the same type as the imported
     * Response, written out in full.
     */
    @GET("apks/latest")
    suspend fun getLatestApk(@Query("rubro") rubro: String): retrofit2.Response<AppUpdate>

    /**
     * Only id varies. The trailing path segment is fixed in the annotation.
     */
    @GET("receta/check/{id}/1")
    suspend fun getRecetaStock(@Header("Authorization") token: String, @Path("id") id: String): Response<SuccessResponses>

    /**
     * Validation returns a raw body, so the caller must interpret the outcome.
     */
    @GET("documents/validate/{id}")
    suspend fun getValidateDocument(@Header("Authorization") token: String, @Path("id") id: String): Response<ResponseBody>

    /**
     * Posts a DocumentsSplitPaymentVoidPreviewForm and parses the reply into
     * SplitPaymentVoidPreview.
     */
    @POST("documents/split-payment/void-preview")
    suspend fun postVoidPreview(@Header("Authorization") token: String, @Body sendVoidPreview: DocumentsSplitPaymentVoidPreviewForm): Response<SplitPaymentVoidPreview>
}
