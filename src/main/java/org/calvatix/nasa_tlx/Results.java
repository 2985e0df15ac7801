/*
 * Holds one task's answers and turns them into a CSV file. It stores a rating per scale, sized
 * from the question_header array, and a tally per scale counted from the shared pair selections,
 * plus name, task text and time. Raw TLX mode, read from preferences, drops tallies from both the
 * completion check and the export. recalculateTallies has to run after the pairs change and before
 * has_all_tallies. print_header hands print_results the spreadsheet row where data starts, so
 * formulas point at the right cells.
 */
package org.calvatix.nasa_tlx;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class Results
{
	/**
	 * Set by the pairwise questionnaire activity and null until then; recalculateTallies needs it
	 * non-null.
	 */
	public WorkloadSourcesQuestionnaire.Question_Pair[] qps;
	public int[] ratings;
	public int[] tallies;

	/**
	 * Column separator for the CSV, taken from preferences when they are loaded.
	 */
	public String RECORD_SEPARATOR = ",";

	public String name;
	public String task_text;
	public String date_time;
	private Context context;
	private Boolean use_raw_TLX = false;

	public Results(Context context)
	{
		if (AppDataHolder.prefs != null) {
			this.RECORD_SEPARATOR = AppDataHolder.prefs.getString("csv_export_record_separator", ",");
			this.use_raw_TLX = AppDataHolder.prefs.getBoolean("use_raw_tlx", false);
		}
		// One rating and one tally per scale header.
		final int numberOfRatings = context.getResources().getStringArray(R.array.question_header).length;
		this.context = context;
		tallies = new int[numberOfRatings];
		ratings = new int[tallies.length];
		for (int i = 0; i < ratings.length; i++)
		{
			// Each rating starts unrated, so has_all_ratings stays false until every scale is set.
			ratings[i] = RatingBar.NOT_RATED;
		}
	}
	
	public boolean has_all_ratings()
	{
		for (int i = 0; i < ratings.length; i++)
		{
			// Any rating still at NOT_RATED makes the set incomplete.
			if (ratings[i] < 0)
			{
				return false;
			}
		}
		
		return true;
	}
	
	public boolean has_all_tallies()
	{
		int total_tallies = 0;

		for (int i=0; i<tallies.length; i++)
		{
			total_tallies += tallies[i];
		}

        // Each answered pair adds exactly one tally, so a total of 15 means all 15 pairs were
        // answered with in-range scale indices.
        return total_tallies == 15;
    }

    public boolean is_completed() {
	    // Raw TLX needs no pairwise weights, so only the ratings count.
	    if (this.use_raw_TLX) {
            return has_all_ratings();
        }
        return has_all_ratings() && has_all_tallies();
    }
	
	public void recalculateTallies()
	{
        // Counting starts from zero, so calling this repeatedly does not pile up tallies.
        for (int i = 0; i < tallies.length; i++)
        {
            tallies[i] = 0;
        }
        for (WorkloadSourcesQuestionnaire.Question_Pair qp : qps) {
            int source = -1;
            // An answer of 1 credits the first scale of the pair and 2 the second; unanswered
            // pairs (0) add nothing.
            if (qp.selected_answer == 1) {
                source = qp.num1;
            } else if (qp.selected_answer == 2) {
                source = qp.num2;
            }
            if (source >= 0 && source < tallies.length) {
                tallies[source]++;
            }
        }
    }

	private String replace_illegal_chars(String some_string) {
		// Applied both to the file name and to the whole directory path, including any
		// subject-name folder.
		some_string = some_string.replace(" ", "_");
		some_string = some_string.replace(":", "-");
		return some_string;
	}
	
	public void save_results_to_csv_file(String human_readable_subject_name, String filename)
	{
		// Any name already containing ".csv" somewhere is left without a second suffix.
		if (!filename.contains(".csv")) {
			filename += ".csv";
		}

		filename = replace_illegal_chars(filename);
		// The context must be an Activity for this cast; without granted permissions the method
		// returns and writes nothing.
		PermissionHandler permHandler = new PermissionHandler((Activity) context);
		if(!permHandler.checkAndRequestPermissions())
			return;

    	String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state) ||
    	    Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			try
			{
				String path = AppDataHolder.prefs.getString("result_output_directory", null) + File.separator;
				boolean user_name_folder_option = AppDataHolder.prefs.getBoolean("csv_export_make_user_name_directories", false);
				// check if we should create subdirectories for each recorded user name
				if(user_name_folder_option && human_readable_subject_name != null) {
					path += human_readable_subject_name + File.separator;
				}
				// Spaces and colons in the stored directory and subject name are rewritten too.
				path = replace_illegal_chars(path);
				// try to create filename
				File dir = new File(path);
				// The result of mkdirs is not checked; a missing directory shows up as an
				// IOException when the stream opens.
				dir.mkdirs();
				File csv_file = new File(path + filename);
				OutputStream output_stream = new FileOutputStream(csv_file);
				PrintStream out = new PrintStream(output_stream);
				// Header and rows share one stream, and the header returns the first data row
				// number.
				int current_row = print_header(out);
				print_results(out, current_row);
				output_stream.close();
			}
			catch (IOException e)
			{
				// On failure the error is logged and the user gets a toast; no file handle is
				// kept.
				Log.d("save_results", String.valueOf(e));
				Toast.makeText(context, R.string.results_save_failed, Toast.LENGTH_LONG).show();
			}
		}
	}

	private int print_header(PrintStream out)
	{
		// Spreadsheet row of the first data line: rows 1 to 3 hold the metadata, row 4 is blank
		// and row 5 holds the column headings.
		int current_row = 6;
		out.println(context.getResources().getString(R.string.results_subject_name_label) + RECORD_SEPARATOR + name);
		// The task text is wrapped in quotes so a separator inside it stays in one cell.
		out.println(context.getResources().getString(R.string.results_task_text_label) + RECORD_SEPARATOR + "\"" + task_text + "\"");
		out.println(context.getResources().getString(R.string.results_date_time_label) + RECORD_SEPARATOR + date_time);
		out.println();

		out.print(context.getResources().getString(R.string.results_scale_name_label) + RECORD_SEPARATOR +
				context.getResources().getString(R.string.results_raw_rating_label));
		// Raw mode writes only the scale and rating columns; weighted mode adds tally, weight and
		// adjusted columns C to E.
		if (this.use_raw_TLX) {
            out.println();
        } else {
            out.println(RECORD_SEPARATOR +
                    context.getResources().getString(R.string.results_tally_label) + RECORD_SEPARATOR +
                    context.getResources().getString(R.string.results_weight_label) + RECORD_SEPARATOR +
                    context.getResources().getString(R.string.results_adjusted_rating_label));
        }

		return current_row;
	}

	private void print_results(PrintStream out, int current_row)
	{
		// Formulas are the default when the preference is missing.
		final boolean use_formulas = AppDataHolder.prefs.getBoolean("csv_export_use_formulas", true);
		final int first_row = current_row;
		double overall_rating = 0.0;
		String[] questionnaire_items = context.getResources().getStringArray(R.array.question_header);
		final int number_of_lines = questionnaire_items.length;
		// current_row advances with every scale, so each formula refers to its own row.
		for (int counter = 0; counter < number_of_lines; counter++, current_row++)
		{
			out.print(questionnaire_items[counter] + RECORD_SEPARATOR + ratings[counter]);

            if (this.use_raw_TLX) {
                // The raw TLX is a non-weighted average of the raw answers
                out.println();
                // The raw sum is kept whether or not formulas are used, but it is printed only
                // without formulas.
                overall_rating += ratings[counter];
            } else {
                out.print(RECORD_SEPARATOR + tallies[counter] + RECORD_SEPARATOR);
                if (use_formulas) {
                    // For row 6 this writes "=C6/15" as the weight and "=B6*D6" as the adjusted
                    // rating.
                    out.println(
                            String.format("=C%d/15", current_row)
                                    +
                                    RECORD_SEPARATOR
                                    +
                                    String.format("=B%d*D%d", current_row, current_row)
                    );
                } else {
                    // E.g. tally 3 gives weight 3/15 = 0.2, and rating 12 then gives 2.4; the
                    // float division may print extra rounding digits.
                    double weight = tallies[counter] / 15.0f;
                    double weighted_value = ratings[counter] * weight;
                    out.println(weight + RECORD_SEPARATOR + weighted_value);

                    overall_rating += weighted_value;
                }
            }
        }
		out.println();
		out.print("Overall rating" + RECORD_SEPARATOR);
		// overall rating

		if (use_formulas) {
		    // Use these cell-references in the sum-Formula
            String cell_column;
		    if (this.use_raw_TLX) {
		        cell_column = "B";
            } else {
		        // In the NASA TLX scale we use the weighted values
                cell_column = "E";
            }
			// With 6 scales, first_row is 6 and current_row ends at 12, giving =SUM(E6:E11) or
			// =SUM(B6:B11).
			out.print(String.format("=SUM("+cell_column+"%d:" + cell_column +"%d)", first_row, current_row - 1));
            // Let's convert the raw values to an average
            if (this.use_raw_TLX) {
                // Divides by the number of scales to get the raw average.
                out.println("/" + number_of_lines);
            } else {
                out.println();
            }
		} else {
		    // Print just a raw, non-rounded value
            if (this.use_raw_TLX) {
                // Mean of the raw ratings over all scales.
                out.println(overall_rating / number_of_lines);
            } else {
                // Sum of the weighted ratings; with all 15 tallies the weights add up to 1, so
                // this is a weighted mean.
                out.println(overall_rating);
            }
		}
	}
}
