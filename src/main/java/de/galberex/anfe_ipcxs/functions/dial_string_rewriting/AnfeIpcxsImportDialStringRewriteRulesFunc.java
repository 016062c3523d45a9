/*
 * Imports dial string rewrite rules into one telephony rewrite domain of the anynode working-copy
 * configuration, driven by an IPCX request. invoke checks write permissions, loads the current
 * configuration and target domain, then builds a TelRewriteList either from a JSON payload or from
 * CSV text. For CSV, the helper methods detect the charset from a byte order mark, try each data
 * field separator on a small sample and score the results, and decide whether the first row is a
 * header. The resulting list becomes the domain's rewrite table, the configuration is rebuilt
 * around it and handed to the backend service, whose callbacks set the response.
 */
package de.galberex.anfe_ipcxs.functions.dial_string_rewriting;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyRewriteDomainTable;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomainOptions;
import de.galberex.anfe.csv.Charset;
import de.galberex.anfe.csv.CharsetUtils;
import de.galberex.anfe.csv.CsvFileSeparationCharacter;
import de.galberex.anfe.csv.CsvParser;
import de.galberex.anfe.csv.CsvParserOptions;
import de.galberex.anfe.csv.CsvRecord;
import de.galberex.anfe.csv.CsvRecordField;
import de.galberex.anfe.csv.CsvRecordList;
import de.galberex.anfe.csv.CsvResult;
import de.galberex.anfe.rest.objects.telephony_rewrites.TelRewriteListRest;
import de.galberex.anfe.rest.objects.telephony_rewrites.TelRewriteTableRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelRewriteList;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreDecode;
import de.galberex.base.deprecated.StringUtils;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteAddressContexts;
import de.galberex.xzwo.tel.rewrite.TelRewriteDisplayNameOperation;
import de.galberex.xzwo.tel.rewrite.TelRewriteFlag;
import de.galberex.xzwo.tel.rewrite.TelRewriteLegacyPrefixSuffix;
import de.galberex.xzwo.tel.rewrite.TelRewriteLegacyWildcardPattern;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.xzwo.tel.rewrite.TelRewriteType;

import java.io.UnsupportedEncodingException;

public class AnfeIpcxsImportDialStringRewriteRulesFunc implements IpcxInvokeFunc<PbRcObject> {

	/**
	 * Caps how many records each candidate separator parses during detection, so every separator
	 * is scored on the same small sample.
	 */
	private static final PbIntPositive MAX_RECORDS = PbIntPositive.valueOf(5);

	/**
	 * Failure callback for handleSetAnynodeConfigRequest; it holds no state, so one static
	 * instance serves all requests and reports the exception as an internal server error.
	 */
	private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SET_CONFIG_FAILED = (request, exception) -> {
		PbArguments.checkNotNull(request, "request");
		PbArguments.checkNotNull(exception, "exception");
		request.setResponseError(IpcxInternalServerException.newInstance(exception));
	};

	public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
		PbArguments.checkNotNull(request, "request");

		try {
			// The WebBackend and BackendEntry references taken here are released in the two
			// finally blocks, inner one first, on both normal return and exception.
			WebBackend webBackend = WebBackend.getInstance().getOrThrow();
			try {
				// Runs before any configuration is read, so the permission check precedes every
				// other step.
				webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);
				BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
				try {
					// An absent working-copy config becomes null here and is turned into a
					// PbException just below, which the outer catch sends back as the response
					// error.
					AnynodeConfigSystemData config = backendEntry
							.backend()
							.anynodeConfigWorkingCopyService()
							.getConfig()
							.getValue0()
							.orElse(null);

					if (config == null) {
						throw PbException.newInstance("The anynode configuration is unavailable.");
					}

					TelephonyRewriteDomainTable telephonyRewriteDomains = config
							.getData()
							.getObjects()
							.telephonyRewriteDomains();

					// The domain chosen from the request is reused for append mode and for
					// rebuilding; its config is cast to TelephonyRewriteDomainOptions further
					// down, so it must be of that type.
					TelephonyRewriteDomain rewriteDomain = AnfeIpcxsDialStringRewritingUtils
							.getRewriteDomain(request, telephonyRewriteDomains
					);

					// Without a "json" parameter the payload is treated as CSV.
					PbOptional<Boolean> jsonParam = request.getParams().getValueBool("json");
					boolean jsonFormat = jsonParam.orElse(false);
					final TelRewriteList telRewriteList;
					if (jsonFormat) {
						// A missing "value" entry falls back to an empty array store instead of
						// failing.
						PbBuffer buffer = PbBuffer.restore(
								request
										.getPayload()
										.getStore("value")
										.orElse(PbStore.getEmptyArrayInstance())
						);
						PbExpected<PbStore> optRestStruct = PbStoreDecode.decodeHeaderlessJsonString(buffer.readUtf8String());
						// A PbRestorationException is answered as a bad request; any other decode
						// failure becomes a plain PbException with "Parsing file failed.".
						if (!optRestStruct.isPresent()) {
							if (optRestStruct.getException() instanceof PbRestorationException) {
								throw IpcxBadRequestException.newInstance(optRestStruct.getException());
							}
							throw PbException.newInstance("Parsing file failed.", optRestStruct.getException());
						}
						// The JSON branch yields the complete list; append, columnIndex,
						// cutExtensionNumber, clearDisplayName and processingDone are read only in
						// the CSV branch.
						TelRewriteListRest telRewriteListRest = TelRewriteListRest.fromIpcxStruct(
								AnfeIpcxTelRewriteList.restore(optRestStruct.get()));
						telRewriteList = telRewriteListRest.toTelRewriteList();
					} else {
						// Each CSV option is optional; only the ones present are set on
						// oldOptionsBuilder, the rest keep the builder defaults.
						PbOptional<CsvFileSeparationCharacter> dataFieldSeperator = CsvFileSeparationCharacter.fromString(
								request.getParams().getValue("dataFieldSeparator")
						);
						PbOptional<CsvFileSeparationCharacter> recordSeparator = CsvFileSeparationCharacter.fromString(
								request.getParams().getValue("recordSeparator")
						);
						PbOptional<CsvFileSeparationCharacter> fieldDelimiter = CsvFileSeparationCharacter.fromString(
								request.getParams().getValue("fieldDelimiter")
						);
						PbOptional<Charset> charset = Charset.fromString(request.getParams().getValue("charset"));
						// PbDefaultable separates "not given" from an explicit false, so isDefault
						// below applies the header flag only when the caller sent it.
						PbDefaultable<Boolean> firstRowAsHeadData = PbDefaultable.ofOptional(
								request.getParams().getValueBool("firstRowAsHeadData")
						);

						PbBuffer buffer = PbBuffer.restore(
								request
										.getPayload()
										.getStore("value")
										.orElse(PbStore.getEmptyArrayInstance())
						);

						// oldOptions reflects the request; newOptions is what the real parse uses.
						CsvParserOptions oldOptions = null;
						CsvParserOptions newOptions = null;
						CsvParserOptions.Builder oldOptionsBuilder = CsvParserOptions.Builder.newInstance();
						if (charset.isPresent()) {
							oldOptionsBuilder.setCharset(charset.get());
						}
						if (dataFieldSeperator.isPresent()) {
							oldOptionsBuilder.setDataFieldSeparator(dataFieldSeperator.get());
						}
						if (fieldDelimiter.isPresent()) {
							oldOptionsBuilder.setFieldDelimiter(fieldDelimiter.get());
						}
						if (!firstRowAsHeadData.isDefault()) {
							oldOptionsBuilder.setFirstRowAsHeadData(firstRowAsHeadData.get());
						}
						if (recordSeparator.isPresent()) {
							oldOptionsBuilder.setRecordSeparator(recordSeparator.get());
						}
						// When the buffer holds more than four bytes, only the data field
						// separator of these options is used, as the detection fallback; the other
						// requested options apply only to payloads of four bytes or less.
						oldOptions = oldOptionsBuilder.build();

						// With enough data, charset, separator and header row are detected from the content itself
						if (buffer.size() > 4) {
							// Detection only parses the first MAX_RECORDS records, so the chosen
							// separator and header flag rest on a sample, while the final parse
							// below reads all records.
							CsvParserOptions.Builder newOptionsBuilder = CsvParserOptions.Builder.newInstance();
							// The charset is chosen first so the detection sample is decoded with
							// it.
							newOptionsBuilder.setCharset(autodetectCharset(buffer));
							PbOptional<CsvRecord> firstRecord = autodetectDataFieldSeparator(oldOptions.getDataFieldSeparator(), newOptionsBuilder, buffer);
							if (firstRecord.isPresent()) {
								// Without a first record the header flag stays at the builder
								// default.
								newOptionsBuilder.setFirstRowAsHeadData(isFirstRowHeadData(firstRecord.get()));
							}
							newOptions = newOptionsBuilder.build();
						} else {
							newOptions = oldOptions;
						}

						CsvResult csvResult;
						try {
							// The BOM length is passed as the start offset so the mark bytes are
							// not parsed as data; encoding and parse errors become a bad request.
							csvResult = CsvParser.parseResult(buffer, newOptions, CharsetUtils.getBomLength(buffer, newOptions.getCharset()));
						} catch (UnsupportedEncodingException | PbException e) {
							throw IpcxBadRequestException.newInstance(e);
						}


						// columnIndex defaults to 0 and selects the one field per record that
						// holds a rule.
						PbOptional<Integer> columnIndex = request.getParams().getValueInt("columnIndex");
						PbOptional<Boolean> cutExtensionNumber = request.getParams().getValueBool("cutExtensionNumber");
						PbOptional<Boolean> clearDisplayName = request.getParams().getValueBool("clearDisplayName");
						PbOptional<Boolean> processingDone = request.getParams().getValueBool("processingDone");
						// In append mode the builder starts from the domain's current rewrites, so
						// imported rules follow them; otherwise the existing list is replaced.
						Boolean appendRules = request.getParams()
								.getValueBool("append")
								.orElse(false);

						// One flag set is shared by every imported rule; DONE is its only possible
						// member.
						ImmutableSet.Builder<TelRewriteFlag> flagsBuilder = new ImmutableSet.Builder<>();
						if (processingDone.orElse(false)) {
							flagsBuilder.add(TelRewriteFlag.DONE);
						}

						ImmutableSet<TelRewriteFlag> flags = flagsBuilder.build();

						TelRewriteList.Builder rewriteListBuilder;
						if (appendRules) {
							rewriteListBuilder = ((TelephonyRewriteDomainOptions) rewriteDomain.getConfig()).getRewriteTable().getRewrites().newBuilder();
						} else {
							rewriteListBuilder = TelRewriteList.Builder.newInstance();
						}

						// Defaults to true: one LEGACY_REMOVE_EXT rule is added before the
						// imported rules, though after the existing ones when appending.
						if (cutExtensionNumber.orElse(true)) {
							rewriteListBuilder.add(
									TelRewrite.Builder.newInstance().setType(TelRewriteType.LEGACY_REMOVE_EXT).build());
						}
						// Five comma separated values form a wildcard pattern rule, six a prefix/suffix rule
						for (CsvRecord csvRecord : csvResult.getRecords()) {
							int csvRecordSize = csvRecord.size();
							// Example: with columnIndex 2, a record of two fields gives 2 <= 2 and
							// is skipped.
							if (csvRecordSize <= columnIndex.orElse(0)) {
								continue;
							}
							String content = csvRecord.get(columnIndex.orElse(0)).getContent();
							if (content.isEmpty()) {
								continue;
							}
							ImmutableSet<TelRewriteAddressContexts> addressContexts = ImmutableSet.of(TelRewriteAddressContexts.ANY);
							// The -1 limit keeps trailing empty parts: "0049*,1,,," gives five
							// parts, where a plain split would drop the empties and give two.
							// Contents with any other part count are skipped silently.
							String[] contentArray = content.split(",", -1);
							// Part order is pattern, delLeading, delTrailing, addPrefix,
							// addSuffix; empty parts become absent values.
							if (contentArray.length == 5) {
								TelRewriteLegacyWildcardPattern.Builder rewriteWildcardPatternBuilder = TelRewriteLegacyWildcardPattern.Builder.newInstance();
								TelRewrite.Builder rewriteBuilder = TelRewrite.Builder.newInstance();

								rewriteBuilder.setAddressContexts(addressContexts);

								rewriteWildcardPatternBuilder.setPattern(contentArray[0]);
								rewriteWildcardPatternBuilder.setDelLeading(stringToCount(contentArray[1]));
								rewriteWildcardPatternBuilder.setDelTrailing(stringToCount(contentArray[2]));
								rewriteWildcardPatternBuilder.setAddPrefix(contentArray[3].isEmpty() ?
										PbOptional.empty() :
										PbOptional.of(contentArray[3]));
								rewriteWildcardPatternBuilder.setAddSuffix(contentArray[4].isEmpty() ?
										PbOptional.empty() :
										PbOptional.of(contentArray[4]));
								rewriteBuilder.setFlags(flags);
								rewriteBuilder.setAddressContexts(addressContexts);
								rewriteBuilder.setLegacyWildcardPattern(rewriteWildcardPatternBuilder.build());
								rewriteBuilder.setType(TelRewriteType.LEGACY_WILDCARD_PATTERN);
								// clearDisplayName applies to every imported rule alike.
								if (clearDisplayName.orElse(false)) {
									rewriteBuilder.setDisplayNameOperation(TelRewriteDisplayNameOperation.CLEAR);
								}

								rewriteListBuilder.add(rewriteBuilder.build());
							} else if (contentArray.length == 6) {
								TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
								TelRewrite.Builder rewriteBuilder = TelRewrite.Builder.newInstance();

								rewriteBuilder.setAddressContexts(addressContexts);

								prefixSuffixBuilder.setPrefix(contentArray[0].isEmpty() ?
										PbOptional.empty() :
										PbOptional.of(contentArray[0]));
								prefixSuffixBuilder.setSuffix(contentArray[1].isEmpty() ?
										PbOptional.empty() :
										PbOptional.of(contentArray[1]));
								prefixSuffixBuilder.setDelLeading(stringToCount(contentArray[2]));
								prefixSuffixBuilder.setDelTrailing(stringToCount(contentArray[3]));
								prefixSuffixBuilder.setAddPrefix(contentArray[4].isEmpty() ?
										PbOptional.empty() :
										PbOptional.of(contentArray[4]));
								prefixSuffixBuilder.setAddSuffix(contentArray[5].isEmpty() ?
										PbOptional.empty() :
										PbOptional.of(contentArray[5]));
								rewriteBuilder.setFlags(flags);
								rewriteBuilder.setAddressContexts(addressContexts);
								rewriteBuilder.setLegacyPrefixSuffix(prefixSuffixBuilder.build());
								rewriteBuilder.setType(TelRewriteType.LEGACY_PREFIX_SUFFIX);
								if (clearDisplayName.orElse(false)) {
									rewriteBuilder.setDisplayNameOperation(TelRewriteDisplayNameOperation.CLEAR);
								}

								rewriteListBuilder.add(rewriteBuilder.build());
							}
						}

						telRewriteList = rewriteListBuilder.build();
					}

					// The table is copied from the domain's current one with only the rewrite list
					// swapped, so its other settings survive the import.
					TelRewriteTable telRewriteTable = ((TelephonyRewriteDomainOptions) rewriteDomain.getConfig())
							.getRewriteTable()
							.newBuilder()
							.setRewrites(telRewriteList)
							.build()
					;

					TelephonyRewriteDomainOptions rewriteDomainConfig = ((TelephonyRewriteDomainOptions) rewriteDomain.getConfig())
							.newBuilder()
							.setRewriteTable(telRewriteTable)
							.build()
					;

					// Every object is immutable, so the change is rebuilt bottom-up: table, domain
					// options, domain, object table, configuration, system data.
					rewriteDomain = rewriteDomain.newBuilder().setConfig(rewriteDomainConfig).build();

					ConfigStatusObjectTable.Builder objectTableBuilder = config
							.getData()
							.getObjects()
							.newBuilder();

					// The rebuilt domain takes the place of the existing one in a copy of the
					// object table.
					objectTableBuilder.telephonyRewriteDomains().replace(rewriteDomain);

					ConfigStatusConfiguration newConfiguration = config
							.getData()
							.newBuilder()
							.setObjects(objectTableBuilder.build())
							.build();

					// The system identifier is kept so the new configuration targets the same
					// system.
					AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(
							config.getSystemIdentifier(),
							newConfiguration
					);

					// On success the response is the new rewrite table as an IPCX struct, captured
					// from this scope.
					BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc setConfigSuccess = (_request, _config) -> {
						PbArguments.checkNotNull(request, "request");
						PbArguments.checkNotNull(config, "config");
						_request.setResponse(TelRewriteTableRest.toIpcxStruct(telRewriteTable));
					};


					// On this path invoke sets no response itself; one of the two callbacks does.
					backendEntry
							.backend()
							.backendIpcxRequestHandleService()
							.handleSetAnynodeConfigRequest(request, newConfig, SET_CONFIG_FAILED, setConfigSuccess);
				} finally {
					References.cleanup(backendEntry);
				}
			} finally {
				References.cleanup(webBackend);
			}
		} catch (PbException e) {
			// PbExceptions thrown above, such as the unavailable-configuration one, become the
			// error response.
			request.setResponseError(e);
		}
	}

	/**
	 * Turns a CSV count field into an optional unsigned value: "" and non-numeric text such as "x"
	 * give empty, "3" gives 3. NumberFormatException is an IllegalArgumentException, so parse
	 * failures land in the same catch as any such exception from valueOf.
	 */
	private PbOptional<PbIntUnsigned> stringToCount(String string) {
		if (string.isEmpty()) {
			return PbOptional.empty();
		}
		try {
			return PbOptional.of(PbIntUnsigned.valueOf(Integer.parseInt(string)));
		} catch (IllegalArgumentException e) {
			return PbOptional.empty();
		}
	}

	// A first row holding a rule (four or five commas in a field) is data, not a header
	private boolean isFirstRowHeadData(CsvRecord firstRow) {
		PbArguments.checkNotNull(firstRow, "firstRow");
		for (CsvRecordField field : firstRow) {
			int countComma = StringUtils
					.countMatches(field.getContent(), ',');
			// Four commas match the five-part wildcard form and five the six-part prefix/suffix
			// form, the same split used in invoke; a header cell like "Number" has no commas.
			if (countComma == 4 || countComma == 5) {
				return false;
			}
		}
		return true;
	}

	// Detects the charset from the byte order mark, falling back to ISO-8859-1 for non-ASCII bytes
	private Charset autodetectCharset(PbBuffer buffer) {
		PbArguments.checkNotNull(buffer, "buffer");
		// Reads the first four bytes; the caller only detects on buffers larger than four bytes,
		// so the read stays in range.
		byte[] bom = new byte[4];
		buffer.read(0, bom);
		Charset charset = Charset.UTF_8_NO_BOM;
		if (bom[0] == (byte) 0xef) {
			if (bom[1] == (byte) 0xbb && bom[2] == (byte) 0xbf) {
				charset = Charset.UTF_8_BOM;

			}
		} else if (bom[0] == (byte) 0xfe) {
			if (bom[1] == (byte) 0xff) {
				charset = Charset.UTF_16_BE;
			}
		} else if (bom[0] == (byte) 0xff) {
			if (bom[1] == (byte) 0xfe) {
				// FF FE 00 00 is tested before plain UTF-16 LE because the UTF-32 LE mark starts
				// with the UTF-16 LE mark.
				if (bom[2] == (byte) 0x00 && bom[3] == (byte) 0x00) {
					charset = Charset.UTF_32_LE;
				} else {
					charset = Charset.UTF_16_LE;
				}
			}
		} else if (bom[0] == (byte) 0x00) {
			if (bom[1] == (byte) 0x00 && bom[2] == (byte) 0xfe && bom[3] == (byte) 0xff) {
				charset = Charset.UTF_32_BE;
			}
		} else if (Charset.asList().contains(Charset.ISO_8859_1)) {
			int size = buffer.size();
			for (int i = 0; i < size; i++) {
				if (buffer.read(i) < 0) {
					charset = Charset.ISO_8859_1;
					break;
				}
			}
		}
		return charset;
	}

	// Tries every separator and keeps the one whose parse result ranks best
	private PbOptional<CsvRecord> autodetectDataFieldSeparator(CsvFileSeparationCharacter oldDataFieldSeparator,
                                                               CsvParserOptions.Builder newOptionsBuilder, PbBuffer buffer) {
		CsvRecordList records = CsvRecordList.getEmptyInstance();
		// Skipping the BOM keeps the mark out of the decoded sample text.
		int offset = CharsetUtils.getBomLength(buffer, newOptionsBuilder.getCharset());
		String src;
		try {
			if (offset == 0) {
				src = buffer.readString(CharsetUtils.toFormatString(newOptionsBuilder.getCharset()));
			} else {
				src = buffer.readString(offset, buffer.size() - offset, CharsetUtils.toFormatString(newOptionsBuilder.getCharset()));
			}
		} catch (UnsupportedEncodingException e) {
			// An unsupported charset leaves an empty sample, so every candidate is scored on empty
			// input.
			src = "";
		}
		// Starting at -1 lets any candidate scoring 0 or more win; on ties the earlier separator
		// in values() order is kept.
		int correctness = -1;
		CsvFileSeparationCharacter foundCharacter = oldDataFieldSeparator;
		CsvRecordList foundRecords = CsvRecordList.getEmptyInstance();
		// The detection options set only the record limit, charset and separator; everything else
		// uses builder defaults.
		CsvParserOptions.Builder detectionOptionsBuilder = CsvParserOptions.Builder.newInstance().setParseRecordLimit(MAX_RECORDS);
		detectionOptionsBuilder.setCharset(newOptionsBuilder.getCharset());
		for (CsvFileSeparationCharacter character : CsvFileSeparationCharacter.values()) {
			detectionOptionsBuilder.setDataFieldSeparator(character);
			try {
				records = CsvParser.parseResult(src, detectionOptionsBuilder.build()).getRecords();
			} catch (PbParsingException e) {
				continue;
			}

			int newCorrectness = correctnessRankOrder(records);
			if (newCorrectness > correctness) {
				correctness = newCorrectness;
				foundCharacter = character;
				foundRecords = records;
			}
		}
		newOptionsBuilder.setDataFieldSeparator(foundCharacter);
		// The first record comes from the chosen separator;
		// with an empty result no header decision is made and the builder keeps its default.
		if (!foundRecords.isEmpty()) {
			return PbOptional.of(foundRecords.get(0));
		}
		return PbOptional.empty();
	}

	// Scores a parse result; consistent column counts and rule-like fields rank higher
	private int correctnessRankOrder(CsvRecordList result) {
		PbArguments.checkNotNull(result, "result");
		// Empty input and a single empty record both score 1.
		if (result.isEmpty()) {
			return 1;
		}
		if (result.size() == 1) {
			CsvRecord record = result.get(0);

			if (record.size() == 0) {
				return 1;
			}
			if (record.size() == 1) {
				return rankingOf(record.get(0).getContent());
			}
			int ranking = 0;
			for (CsvRecordField field : record) {
				ranking += rankingOf(field.getContent());
			}
			return ranking;
		}

		// The first record fixes the column count; each later record with the same count adds 5 +
		// 2 * columns. Example: three one-column records add 2 * (5 + 2) = 14 before field scores.
		int ranking = 0;
		int countColumns = -1;
		for (CsvRecord record : result) {
			if (countColumns == -1) {
				countColumns = record.size();
			} else if (record.size() == countColumns) {
				ranking += 5 + 2 * countColumns;
			}
			for (CsvRecordField field : record) {
				ranking += rankingOf(field.getContent());
			}
		}
		return ranking;
	}

	// Scores how well a single field matches the wildcard or prefix/suffix rule format
	private int rankingOf(String content) {
		// When the comma itself is the candidate separator, fields hold no commas and score 0, so
		// a separator that keeps rules whole ranks higher. Two parts score -5.
		String[] contentArray = content.split(",", -1);
		if (contentArray.length == 2) {
			return -5;
		}
		if (contentArray.length == 5) {
			try {
				if (!contentArray[1].isEmpty()) {
					Integer.parseInt(contentArray[1]);
				}
				if (!contentArray[2].isEmpty()) {
					Integer.parseInt(contentArray[2]);
				}
			} catch (NumberFormatException e) {
				return -5;
			}
			// Example: "0049*,3,,0," scores 14 - 5/10 - 0/10 = 14; long patterns and suffixes
			// lower the score by one per ten characters.
			return 14 - contentArray[0].length() / 10 - contentArray[4].length() / 10;
		}
		if (contentArray.length == 6) {
			int ranking = 0;
			try {
				// Short-circuit parses delLeading only for a non-empty prefix, so a prefix with an
				// empty or non-numeric count scores -5.
				if (contentArray[0].isEmpty() || contentArray[0].length() == Integer.parseInt(contentArray[2])) {
					ranking += 10;
				}
			} catch (NumberFormatException e) {
				return -5;
			}
			try {
				if (contentArray[1].isEmpty() || contentArray[1].length() == Integer.parseInt(contentArray[3])) {
					ranking += 5;
				}
			} catch (NumberFormatException e) {
				return -5;
			}
			// Example: "0049,,4,,0," gets 10 (prefix length 4 equals 4) + 5 (empty suffix) + 2 - 0
			// = 17.
			return ranking + 2 - contentArray[5].length() / 10;
		}
		return 0;
	}
}
