/*
 * Keeps a local text file of workers for offline use, one line per worker. Saving creates the file
 * if needed and appends only workers whose DNI is not found by the lookup, which rebuilds a worker
 * from the first matching line.
 */
package util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Scanner;

import model.Config;
import model.Trabajador;

public class GestionOffline
{
	/**
	 * The line is written as dni#estado#nombre#apellidos#nombreEmpresa#cifEmpresa#contrataNombre,
	 * which is the field order buscarTrabajadorEnArchivo reads back.
	 */
	public static void guardarEnfichero(Trabajador t)
	{
		File f = new File(Config.filePath);
		if (!f.exists())
		{
			try
			{
				// A creation failure is only printed; the append below will then fail too and is
				// also only printed.
				Files.createFile(Paths.get(Config.filePath));
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		if (buscarTrabajadorEnArchivo(t) == null)
		{
			try
			{
				Files.write(Paths.get(Config.filePath), (t.getDni() + "#" 
						+ t.getEstado() + "#" + t.getNombre() + "#" 
					+ t.getApellidos() + "#" + t.getNombreEmpresa() + "#" 
						+ t.getCifEmpresa() + "#" + t.getContrataNombre()).getBytes(), 
						StandardOpenOption.APPEND);

				
				// The line separator is appended in a separate write, so a failure between the two
				// writes leaves a line without its end.
				Files.write(Paths.get(Config.filePath), System.getProperty("line.separator").getBytes(),
			              StandardOpenOption.APPEND);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns a new Trabajador built from the first line whose first field equals the DNI, or null
	 * when there is no match or the file does not exist.
	 */
	public static Trabajador buscarTrabajadorEnArchivo(Trabajador t)
	{
		Trabajador t2 = null;
		File file = new File(Config.filePath);
		Scanner scanner;
		try
		{
			scanner = new Scanner(file);
			int lineNum = 0;

			while (scanner.hasNextLine())
			{
				final String line = scanner.nextLine();
				lineNum++;
				// Only the first field is compared, so a DNI inside another field or a longer DNI never
				// matches.
				if (line.split("#")[0].trim().equals(t.getDni()))
				{
					t2 = new Trabajador();
					String[] result = line.split("#");
					
					t2.setDni(result[0].trim());
					
					// Any other state text leaves estado unset on the result.
					switch (result[1].toUpperCase().trim())
					{
					case "PENDIENTE":
						t2.setEstado(Trabajador.Estado.PENDIENTE);
						break;
					case "APTO":
						t2.setEstado(Trabajador.Estado.APTO);
						break;
					case "NO APTO":
						t2.setEstado(Trabajador.Estado.NO_APTO);
						break;
					}
					
					// A matching line with fewer than seven fields throws
					// ArrayIndexOutOfBoundsException here, which this method does not catch.
					t2.setNombre(result[2].trim());
					t2.setApellidos(result[3].trim());
					t2.setNombreEmpresa(result[4].trim());
					t2.setCifEmpresa(result[5].trim());
					t2.setContrataNombre(result[6].trim());
					break;
				}
			}
			scanner.close();

		} catch (FileNotFoundException e)
		{
		}
		return t2;
	}
}
